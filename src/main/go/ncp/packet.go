package ncp

import "encoding/binary"

// packet is what sessions send each other: data with its sequence ID (0 for none), ranges of
// acknowledged sequence IDs, the sender's count of bytes read, and in a handshake the sender's
// client IDs, window size and MTU.
type packet struct {
	handshake, close   bool
	seq                uint64
	data               []byte
	ackStart, ackCount []uint64
	bytesRead          uint64
	clientIDs          []string
	windowSize, mtu    uint64
}

// encode lays p out as a flags byte, then uvarints (each client ID after its length), then the
// data up to the end.
func (p *packet) encode() []byte {
	b := []byte{0}
	if p.handshake {
		b[0] |= 1
	}
	if p.close {
		b[0] |= 2
	}
	for _, v := range []uint64{p.seq, p.bytesRead, p.windowSize, p.mtu, uint64(len(p.ackStart))} {
		b = binary.AppendUvarint(b, v)
	}
	for i, start := range p.ackStart {
		b = binary.AppendUvarint(binary.AppendUvarint(b, start), p.ackCount[i])
	}
	b = binary.AppendUvarint(b, uint64(len(p.clientIDs)))
	for _, id := range p.clientIDs {
		b = append(binary.AppendUvarint(b, uint64(len(id))), id...)
	}
	return append(b, p.data...)
}

// decode parses an encoded packet into memory of its own.
func decode(b []byte) (*packet, error) {
	if len(b) == 0 || b[0] > 3 {
		return nil, ErrInvalidPacket
	}
	p := &packet{handshake: b[0]&1 != 0, close: b[0]&2 != 0}
	b = b[1:]
	ok := true
	next := func() uint64 {
		v, n := binary.Uvarint(b)
		if n <= 0 {
			ok = false
			return 0
		}
		b = b[n:]
		return v
	}
	p.seq, p.bytesRead, p.windowSize, p.mtu = next(), next(), next(), next()
	for n := next(); n > 0 && ok; n-- {
		p.ackStart = append(p.ackStart, next())
		p.ackCount = append(p.ackCount, next())
	}
	for n := next(); n > 0 && ok; n-- {
		l := next()
		if l > uint64(len(b)) {
			return nil, ErrInvalidPacket
		}
		p.clientIDs = append(p.clientIDs, string(b[:l]))
		b = b[l:]
	}
	p.data = append([]byte(nil), b...)
	if !ok || (p.seq == 0) != (len(p.data) == 0) ||
		p.handshake && (p.windowSize == 0 || p.mtu == 0 || len(p.clientIDs) == 0) {
		return nil, ErrInvalidPacket
	}
	return p, nil
}
