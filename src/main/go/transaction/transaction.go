// Package transaction is a transaction of the chain: an unsigned part (payload, nonce, fee,
// attributes) signed by its sender. The data model is in package pb.
package transaction

import (
	"cmp"
	"crypto/sha256"
	"encoding/hex"
	"encoding/json"
	"errors"

	"braterel/crypto"
	"braterel/transaction/pb"
)

// TransactionNonceLength is the length in bytes of a random transaction nonce.
const TransactionNonceLength = 32

// Thresholds of the low fee rules, in units of 10^-8.
const (
	minTxnFee        = 100000 // fee of a transaction
	minTxnFeePerByte = 100    // fee per byte of the marshalled transaction
)

var errEmpty = errors.New("transaction: no unsigned transaction")

// Transaction is a transaction. Its fields have pb types, which gobind does not bind; Program
// holds the sender's public key and signature.
type Transaction struct {
	UnsignedTx *pb.UnsignedTx
	Program    *pb.Program
}

// New returns an unsigned transaction. (A NewTransaction func would be gobind's constructor,
// which drops the __New that Transaction_() calls.)
func New(payload *pb.Payload, nonce uint64, fee int64, attributes []byte) *Transaction {
	return &Transaction{UnsignedTx: &pb.UnsignedTx{Payload: payload, Nonce: nonce, Fee: fee, Attributes: attributes}}
}

// Sign signs the transaction with an Ed25519 private key, whose public key becomes the sender.
func (t *Transaction) Sign(privateKey []byte) error {
	sig, err := crypto.Sign(privateKey, t.GetMessage())
	if err != nil {
		return err
	}
	t.Program = &pb.Program{PublicKey: crypto.GetPublicKeyFromPrivateKey(privateKey), Signature: sig}
	return nil
}

// GetMessage returns the signed bytes: the marshalled UnsignedTx.
func (t *Transaction) GetMessage() []byte {
	if t.UnsignedTx == nil {
		return nil
	}
	return pb.Marshal(t.UnsignedTx)
}

// Hash returns the sha256 of GetMessage; in hex it is the transaction id.
func (t *Transaction) Hash() []byte {
	h := sha256.Sum256(t.GetMessage())
	return h[:]
}

// VerifySignature returns an error unless the program's signature verifies for GetMessage.
func (t *Transaction) VerifySignature() error {
	if t.Program == nil || len(t.Program.Signature) == 0 {
		return errors.New("transaction: no signature")
	}
	return crypto.Verify(t.Program.PublicKey, t.GetMessage(), t.Program.Signature)
}

// Marshal returns the protobuf encoding of the transaction.
func (t *Transaction) Marshal() ([]byte, error) {
	if t.UnsignedTx == nil {
		return nil, errEmpty
	}
	return pb.Marshal(&pb.Transaction{UnsignedTx: t.UnsignedTx, Program: t.Program}), nil
}

// Unmarshal decodes a transaction written by Marshal; its payload must decode too.
func (t *Transaction) Unmarshal(data []byte) error {
	var m pb.Transaction
	if err := pb.Unmarshal(data, &m); err != nil {
		return err
	}
	if m.UnsignedTx == nil {
		return errEmpty
	}
	if _, err := m.UnsignedTx.Payload.Body(); err != nil {
		return err
	}
	t.UnsignedTx, t.Program = m.UnsignedTx, m.Program
	return nil
}

// GetInfo returns a JSON description of the transaction, byte strings in hex.
func (t *Transaction) GetInfo() ([]byte, error) {
	u := t.UnsignedTx
	if u == nil {
		return nil, errEmpty
	}
	body, err := u.Payload.Body()
	if err != nil {
		return nil, err
	}
	if tn, ok := body.(*pb.TransferName); ok {
		body = map[string]string{"name": tn.Name, "recipient": hex.EncodeToString(tn.Recipient)}
	}
	var p pb.Program
	if t.Program != nil {
		p = *t.Program
	}
	return json.Marshal(map[string]any{
		"payloadType": u.Payload.Type.String(),
		"payload":     body,
		"nonce":       u.Nonce,
		"fee":         u.Fee,
		"attributes":  hex.EncodeToString(u.Attributes),
		"publicKey":   hex.EncodeToString(p.PublicKey),
		"signature":   hex.EncodeToString(p.Signature),
		"hash":        hex.EncodeToString(t.Hash()),
	})
}

// String return readable mode of Transaction: GetInfo's JSON on one line.
func (t *Transaction) String() string {
	info, err := t.GetInfo()
	if err != nil {
		return "Transaction{" + err.Error() + "}"
	}
	return string(info)
}

// Reset resets the struct to clean.
func (t *Transaction) Reset() { *t = Transaction{} }

// ProtoMessage is a marker for serializer.
func (t *Transaction) ProtoMessage() {}

func (t *Transaction) fee() int64 {
	if t.UnsignedTx == nil {
		return 0
	}
	return t.UnsignedTx.Fee
}

func (t *Transaction) feePerSize() float64 {
	b, _ := t.Marshal()
	return float64(t.fee()) / float64(max(len(b), 1))
}

// CompareTxnsByFee compares two transactions by fee: -1, 0 or 1.
func CompareTxnsByFee(first, second *Transaction) int {
	return cmp.Compare(first.fee(), second.fee())
}

// CompareTxnsByFeePerSize compares two transactions by fee per byte of their marshalled form.
func CompareTxnsByFeePerSize(first, second *Transaction) int {
	return cmp.Compare(first.feePerSize(), second.feePerSize())
}

// IsLowFeeTxn reports whether the transaction's fee is below minTxnFee.
func IsLowFeeTxn(t *Transaction) bool { return t.fee() < minTxnFee }

// IsLowFeePerSizeTxn reports whether the transaction's fee per byte is below minTxnFeePerByte.
func IsLowFeePerSizeTxn(t *Transaction) bool { return t.feePerSize() < minTxnFeePerByte }

// DefaultIsLowFeeTxn is the default rule: a transaction is low fee unless it meets both minimums.
func DefaultIsLowFeeTxn(t *Transaction) bool { return IsLowFeeTxn(t) || IsLowFeePerSizeTxn(t) }
