// Package reedsolomon adapts the Reed-Solomon erasure coding of github.com/klauspost/reedsolomon
// to shard lists the Java binding can carry.
package reedsolomon

import (
	"bytes"

	rs "github.com/klauspost/reedsolomon"
)

// The library's error values, so errors the encoder returns equal these.
var (
	ErrInvShardNum         = rs.ErrInvShardNum
	ErrInvalidInput        = rs.ErrInvalidInput
	ErrMaxShardNum         = rs.ErrMaxShardNum
	ErrReconstructMismatch = rs.ErrReconstructMismatch
	ErrReconstructRequired = rs.ErrReconstructRequired
	ErrShardNoData         = rs.ErrShardNoData
	ErrShardSize           = rs.ErrShardSize
	ErrShortData           = rs.ErrShortData
	ErrTooFewShards        = rs.ErrTooFewShards
)

// BytesArray is a list of shards; a missing shard is a nil entry.
type BytesArray struct {
	shards [][]byte
}

// NewBytesArray makes a BytesArray of count missing shards.
func NewBytesArray(count int) *BytesArray {
	return &BytesArray{shards: make([][]byte, count)}
}

// Get returns shard i.
func (a *BytesArray) Get(i int) []byte {
	return a.shards[i]
}

// Set sets shard i to a copy of buf.
func (a *BytesArray) Set(i int, buf []byte) {
	a.shards[i] = append([]byte(nil), buf...)
}

// Append adds a copy of buf at the end.
func (a *BytesArray) Append(buf []byte) {
	a.shards = append(a.shards, append([]byte(nil), buf...))
}

// Len returns the number of shards.
func (a *BytesArray) Len() int {
	return len(a.list())
}

// list returns the shards; a nil array (null from Java) has none.
func (a *BytesArray) list() [][]byte {
	if a == nil {
		return nil
	}
	return a.shards
}

// Encoder is a Reed-Solomon encoder working on BytesArray shard lists.
type Encoder interface {
	// EncodeBytesArray computes the parity shards from the data shards.
	EncodeBytesArray(shards *BytesArray) error
	// JoinBytesArray writes the first len(dst) bytes of the data shards into dst.
	JoinBytesArray(dst []byte, shards *BytesArray) error
	// ReconstructBytesArray fills in all missing shards.
	ReconstructBytesArray(shards *BytesArray) error
	// ReconstructDataBytesArray fills in the missing data shards only.
	ReconstructDataBytesArray(shards *BytesArray) error
	// SplitBytesArray splits data into data shards followed by zeroed parity shards.
	SplitBytesArray(data []byte) (*BytesArray, error)
	// UpdateBytesArray recomputes parity for the data shards that newInputs holds.
	UpdateBytesArray(shards *BytesArray, newInputs *BytesArray) error
	// VerifyBytesArray tells whether the parity shards match the data shards.
	VerifyBytesArray(shards *BytesArray) (bool, error)
}

// NewDefault makes an Encoder with the library's default options.
func NewDefault(dataShards, parityShards int) (Encoder, error) {
	enc, err := rs.New(dataShards, parityShards)
	if err != nil {
		return nil, err
	}
	return encoder{enc}, nil
}

type encoder struct{ enc rs.Encoder }

func (e encoder) EncodeBytesArray(shards *BytesArray) error {
	return e.enc.Encode(shards.list())
}

func (e encoder) JoinBytesArray(dst []byte, shards *BytesArray) error {
	// The buffer writes into dst's own memory, as Join writes exactly len(dst) bytes.
	return e.enc.Join(bytes.NewBuffer(dst[:0]), shards.list(), len(dst))
}

func (e encoder) ReconstructBytesArray(shards *BytesArray) error {
	return e.enc.Reconstruct(shards.list())
}

func (e encoder) ReconstructDataBytesArray(shards *BytesArray) error {
	return e.enc.ReconstructData(shards.list())
}

func (e encoder) SplitBytesArray(data []byte) (*BytesArray, error) {
	// Split keeps data as shard memory: give it a copy, not the caller's JNI buffer.
	shards, err := e.enc.Split(append([]byte(nil), data...))
	if err != nil {
		return nil, err
	}
	return &BytesArray{shards: shards}, nil
}

func (e encoder) UpdateBytesArray(shards *BytesArray, newInputs *BytesArray) error {
	return e.enc.Update(shards.list(), newInputs.list())
}

func (e encoder) VerifyBytesArray(shards *BytesArray) (bool, error) {
	return e.enc.Verify(shards.list())
}

// StreamEncoder is the library's streaming encoder; Java cannot call its stream methods.
type StreamEncoder interface {
	rs.StreamEncoder
}

// StreamReadError tells which input stream failed to read.
type StreamReadError rs.StreamReadError

// Error returns the error as a string.
func (e *StreamReadError) Error() string { return rs.StreamReadError(*e).Error() }

// String returns the error as a string.
func (e *StreamReadError) String() string { return e.Error() }

// StreamWriteError tells which output stream failed to write.
type StreamWriteError rs.StreamWriteError

// Error returns the error as a string.
func (e *StreamWriteError) Error() string { return rs.StreamWriteError(*e).Error() }

// String returns the error as a string.
func (e *StreamWriteError) String() string { return e.Error() }
