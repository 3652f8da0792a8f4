package ncp

import (
	"context"
	"net"
	"sync"
	"time"
)

// bytesReadRepeats is how many times a new count of bytes read goes out on its own, since such
// reports are not acknowledged.
const bytesReadRepeats = 3

var _ net.Conn = (*Session)(nil)

// Session is a reliable, ordered byte stream (or, with Config.NonStream, a stream of messages)
// between two addresses. Its owner carries the packets: the session hands them to sendWith and
// takes them in through ReceiveWith. They travel over one Connection per pair of local and remote
// client IDs, the i-th local one with the peer's i-th. The embedded lock guards the session's
// state.
type Session struct {
	sync.RWMutex
	localAddr, remoteAddr           net.Addr
	localClientIDs, remoteClientIDs []string
	sendWith                        func(localClientID, remoteClientID string, buf []byte, writeTimeout time.Duration) error
	config                          *Config
	conns                           map[[2]string]*Connection // by local and remote client ID

	dialer                      bool
	sendWindowSize, mtu         int64         // agreed in the handshake; mtu is 0 before it
	established, done           chan struct{} // closed when established and when ended
	localClosed, remoteClosed   bool
	changed                     chan struct{} // closed at the next change of state
	readDeadline, writeDeadline time.Time

	sendBuf                       []byte // stream data not yet cut into a packet
	nextSeq                       uint64
	sendData                      map[uint64][]byte // packets not yet acknowledged
	sendQueue, resendQueue        []uint64
	bytesWritten, remoteBytesRead int64

	nextRecvSeq         uint64
	recvData            map[uint64][]byte // packets received ahead of order
	recvQueue           [][]byte          // data in order, not yet read
	recvHeld, bytesRead int64
	bytesReadSent       int64
	reportsLeft         int
	reportedAt          time.Time
}

// NewSession makes a session between localAddr and remoteAddr that sends packets with sendWith.
// The dialing side sends its handshake to remoteClientIDs; the peer's handshake replaces them.
// Unset fields of config take the defaults.
func NewSession(localAddr, remoteAddr net.Addr, localClientIDs, remoteClientIDs []string, sendWith func(localClientID, remoteClientID string, buf []byte, writeTimeout time.Duration) error, config *Config) (*Session, error) {
	config, err := MergeConfig(config)
	if err != nil {
		return nil, err
	}
	return &Session{
		localAddr:       localAddr,
		remoteAddr:      remoteAddr,
		localClientIDs:  localClientIDs,
		remoteClientIDs: remoteClientIDs,
		sendWith:        sendWith,
		config:          config,
		conns:           map[[2]string]*Connection{},
		established:     make(chan struct{}),
		done:            make(chan struct{}),
		nextSeq:         MinSequenceID,
		sendData:        map[uint64][]byte{},
		nextRecvSeq:     MinSequenceID,
		recvData:        map[uint64][]byte{},
	}, nil
}

// Dial sends the handshake, again every InitialRetransmissionTimeout, until the peer's reply
// establishes the session, ctx ends, the session is closed or the handshake cannot be sent.
func (s *Session) Dial(ctx context.Context) error {
	s.Lock()
	s.dialer = true
	s.Unlock()
	t := ticker(s.config.InitialRetransmissionTimeout)
	defer t.Stop()
	for {
		if err := s.sendHandshake(); err != nil {
			return err
		}
		select {
		case <-s.established:
			return nil
		case <-s.done:
			return ErrSessionClosed
		case <-ctx.Done():
			return ctx.Err()
		case <-t.C:
		}
	}
}

// Accept answers the peer's handshake, which must have come in through ReceiveWith, and
// establishes the session.
func (s *Session) Accept() error {
	s.Lock()
	switch {
	case s.isDone():
		s.Unlock()
		return ErrSessionClosed
	case s.IsEstablished():
		s.Unlock()
		return ErrSessionEstablished
	case s.mtu == 0:
		s.Unlock()
		return ErrNotHandshake
	}
	s.establish()
	s.Unlock()
	s.sendHandshake()
	return nil
}

// establish starts the connections; s is locked.
func (s *Session) establish() {
	for i, p := range s.pairs() {
		s.newConnection(p[0], p[1], float64(i)).Start()
	}
	close(s.established)
	go s.loop()
}

// pairs returns the pairs of local and remote client IDs; s is locked.
func (s *Session) pairs() [][2]string {
	var pairs [][2]string
	for i := range min(len(s.localClientIDs), len(s.remoteClientIDs)) {
		pairs = append(pairs, [2]string{s.localClientIDs[i], s.remoteClientIDs[i]})
	}
	return pairs
}

// sendHandshake sends the handshake over the given pairs of local and remote client IDs, or over
// all of them. It returns the last send's error if no send succeeded.
func (s *Session) sendHandshake(pairs ...[2]string) error {
	s.RLock()
	buf := (&packet{
		handshake:  true,
		clientIDs:  s.localClientIDs,
		windowSize: uint64(s.config.SessionWindowSize),
		mtu:        uint64(s.config.MTU),
	}).encode()
	if pairs == nil {
		pairs = s.pairs()
	}
	s.RUnlock()
	sent, err := false, error(nil)
	for _, p := range pairs {
		if e := s.sendWith(p[0], p[1], buf, ms(s.config.InitialRetransmissionTimeout)); e != nil {
			err = e
		} else {
			sent = true
		}
	}
	if sent {
		return nil
	}
	return err
}

// loop flushes the send buffer and reports the bytes read until the session ends.
func (s *Session) loop() {
	flush := ticker(s.config.FlushInterval)
	defer flush.Stop()
	report := ticker(s.config.CheckBytesReadInterval)
	defer report.Stop()
	for {
		select {
		case <-s.done:
			return
		case <-flush.C:
			s.Lock()
			s.flushSendBuf()
			s.Unlock()
		case <-report.C:
			s.reportBytesRead()
		}
	}
}

// reportBytesRead sends a new count of bytes read over every connection, when none went out for
// SendBytesReadThreshold ms. The count also rides on every other packet.
func (s *Session) reportBytesRead() {
	s.Lock()
	if s.bytesRead != s.bytesReadSent {
		s.bytesReadSent, s.reportsLeft = s.bytesRead, bytesReadRepeats
	}
	send := s.reportsLeft > 0 && time.Since(s.reportedAt) >= ms(s.config.SendBytesReadThreshold)
	if send {
		s.reportsLeft--
		s.reportedAt = time.Now()
	}
	conns := s.connList()
	s.Unlock()
	if send {
		for _, c := range conns {
			c.send(&packet{})
		}
	}
}

// ReceiveWith takes in a packet that remoteClientID sent to localClientID. Beside the errors of
// a closed session it returns ErrInvalidPacket for bytes that do not parse, ErrNotHandshake for
// another packet before the handshake, ErrSessionEstablished for a handshake after it (the
// accepting side answers it again), ErrConnNotFound for an unknown pair of client IDs and
// ErrRecvWindowFull for data past the receive window.
func (s *Session) ReceiveWith(remoteClientID, localClientID string, buf []byte) error {
	p, err := decode(buf)
	if err != nil {
		return err
	}
	s.Lock()
	defer s.Unlock()
	defer s.fire()
	if s.isDone() {
		return ErrSessionClosed
	}
	if p.handshake {
		if s.IsEstablished() {
			if !s.dialer {
				go s.sendHandshake([2]string{localClientID, remoteClientID})
			}
			return ErrSessionEstablished
		}
		s.remoteClientIDs = p.clientIDs
		s.sendWindowSize = int64(min(p.windowSize, uint64(s.config.SessionWindowSize)))
		s.mtu = int64(min(p.mtu, uint64(s.config.MTU)))
		if s.dialer {
			s.establish()
		}
		return nil
	}
	if !s.IsEstablished() {
		return ErrNotHandshake
	}
	c := s.conns[[2]string{localClientID, remoteClientID}]
	if c == nil {
		return ErrConnNotFound
	}
	if p.close {
		s.remoteClosed = true
		s.end()
		return nil
	}
	s.remoteBytesRead = max(s.remoteBytesRead, int64(p.bytesRead))
	var acked []uint64
	for i, start := range p.ackStart {
		for seq := start; seq < start+p.ackCount[i] && seq < s.nextSeq; seq++ {
			if _, ok := s.sendData[seq]; ok {
				delete(s.sendData, seq)
				acked = append(acked, seq)
			}
		}
	}
	if len(acked) > 0 {
		for _, cc := range s.conns {
			cc.acked(acked, cc == c)
		}
	}
	if p.seq == 0 {
		return nil
	}
	if _, ok := s.recvData[p.seq]; !ok && p.seq >= s.nextRecvSeq {
		if s.recvHeld+int64(len(p.data)) > int64(s.config.SessionWindowSize) {
			return ErrRecvWindowFull
		}
		s.recvData[p.seq] = p.data
		s.recvHeld += int64(len(p.data))
		for data, ok := s.recvData[s.nextRecvSeq]; ok; data, ok = s.recvData[s.nextRecvSeq] {
			s.recvQueue = append(s.recvQueue, data)
			delete(s.recvData, s.nextRecvSeq)
			s.nextRecvSeq++
		}
	}
	c.Lock()
	c.ackQueue = append(c.ackQueue, p.seq)
	c.Unlock()
	return nil
}

// Read reads data in order, in NonStream mode one message. It waits for data until the read
// deadline; after the peer closed, it returns what is left before ErrSessionClosed.
func (s *Session) Read(b []byte) (int, error) {
	s.Lock()
	defer s.Unlock()
	for {
		if s.localClosed {
			return 0, ErrSessionClosed
		}
		if len(s.recvQueue) > 0 {
			break
		}
		if s.remoteClosed {
			return 0, ErrSessionClosed
		}
		if !s.IsEstablished() {
			return 0, ErrSessionNotEstablished
		}
		if !s.wait(s.readDeadline) {
			return 0, ErrReadDeadlineExceeded
		}
	}
	if s.config.NonStream && len(b) < len(s.recvQueue[0]) {
		return 0, ErrBufferSizeTooSmall
	}
	n := 0
	for n < len(b) && len(s.recvQueue) > 0 {
		k := copy(b[n:], s.recvQueue[0])
		n += k
		if s.recvQueue[0] = s.recvQueue[0][k:]; len(s.recvQueue[0]) == 0 {
			s.recvQueue = s.recvQueue[1:]
		}
		if s.config.NonStream {
			break
		}
	}
	s.bytesRead += int64(n)
	s.recvHeld -= int64(n)
	return n, nil
}

// Write sends b, in NonStream mode as one message of at most MTU bytes. It waits, until the write
// deadline, while SessionWindowSize bytes are sent and not yet read by the peer.
func (s *Session) Write(b []byte) (int, error) {
	s.Lock()
	defer s.Unlock()
	n := 0
	for {
		if s.localClosed || s.remoteClosed {
			return n, ErrSessionClosed
		}
		if !s.IsEstablished() {
			return n, ErrSessionNotEstablished
		}
		if s.config.NonStream && int64(len(b)) > s.mtu {
			return 0, ErrDataSizeTooLarge
		}
		if n == len(b) {
			return n, nil
		}
		space := s.sendWindowSize - (s.bytesWritten - s.remoteBytesRead)
		if space <= 0 || s.config.NonStream && space < int64(len(b)) {
			if !s.wait(s.writeDeadline) {
				return n, ErrWriteDeadlineExceeded
			}
			continue
		}
		k := min(int(space), len(b)-n)
		if s.config.NonStream {
			s.queuePacket(append([]byte(nil), b...))
		} else {
			s.sendBuf = append(s.sendBuf, b[n:n+k]...)
			for int64(len(s.sendBuf)) >= s.mtu {
				s.queuePacket(s.sendBuf[:s.mtu:s.mtu])
				s.sendBuf = s.sendBuf[s.mtu:]
			}
		}
		s.bytesWritten += int64(k)
		n += k
	}
}

// flushSendBuf makes a packet of the buffered stream data; s is locked.
func (s *Session) flushSendBuf() {
	if len(s.sendBuf) > 0 {
		s.queuePacket(s.sendBuf)
		s.sendBuf = nil
	}
}

// queuePacket numbers data and queues it for the connections; s is locked.
func (s *Session) queuePacket(data []byte) {
	s.sendData[s.nextSeq] = data
	s.sendQueue = append(s.sendQueue, s.nextSeq)
	s.nextSeq++
	s.fire()
}

// Close closes the session after waiting up to Linger ms (if negative, for as long as it takes)
// until the peer acknowledged all data, and tells the peer.
func (s *Session) Close() error {
	s.Lock()
	if s.localClosed {
		s.Unlock()
		return ErrSessionClosed
	}
	s.localClosed = true
	s.fire()
	s.flushSendBuf()
	var deadline time.Time
	if s.config.Linger > 0 {
		deadline = time.Now().Add(ms(s.config.Linger))
	}
	for s.config.Linger != 0 && len(s.sendData) > 0 && !s.isDone() && s.wait(deadline) {
	}
	tell := !s.isDone()
	conns := s.connList()
	s.end()
	s.Unlock()
	if tell {
		for _, c := range conns {
			c.send(&packet{close: true})
		}
	}
	return nil
}

// end stops the session's work; s is locked.
func (s *Session) end() {
	if !s.isDone() {
		close(s.done)
	}
	s.fire()
}

func (s *Session) isDone() bool {
	select {
	case <-s.done:
		return true
	default:
		return false
	}
}

// connList returns the connections; s is locked.
func (s *Session) connList() []*Connection {
	conns := make([]*Connection, 0, len(s.conns))
	for _, c := range s.conns {
		conns = append(conns, c)
	}
	return conns
}

// wait unlocks s until the next change of state or the deadline (none if zero), and reports
// false if the deadline passed.
func (s *Session) wait(deadline time.Time) bool {
	var timeout <-chan time.Time
	if !deadline.IsZero() {
		d := time.Until(deadline)
		if d <= 0 {
			return false
		}
		t := time.NewTimer(d)
		defer t.Stop()
		timeout = t.C
	}
	if s.changed == nil {
		s.changed = make(chan struct{})
	}
	changed := s.changed
	s.Unlock()
	defer s.Lock()
	select {
	case <-changed:
		return true
	case <-timeout:
		return false
	}
}

// fire wakes whoever waits; s is locked.
func (s *Session) fire() {
	if s.changed != nil {
		close(s.changed)
		s.changed = nil
	}
}

// IsEstablished reports whether the handshake is done.
func (s *Session) IsEstablished() bool {
	select {
	case <-s.established:
		return true
	default:
		return false
	}
}

// IsClosed reports whether this side or the peer closed the session.
func (s *Session) IsClosed() bool {
	s.RLock()
	defer s.RUnlock()
	return s.localClosed || s.remoteClosed
}

// IsStream reports whether the session is a byte stream rather than a stream of messages.
func (s *Session) IsStream() bool { return !s.config.NonStream }

// SetLinger sets how many ms Close waits for unacknowledged data (negative: no limit).
func (s *Session) SetLinger(t int32) {
	s.Lock()
	s.config.Linger = t
	s.Unlock()
}

// LocalAddr returns the local address.
func (s *Session) LocalAddr() net.Addr { return s.localAddr }

// RemoteAddr returns the remote address.
func (s *Session) RemoteAddr() net.Addr { return s.remoteAddr }

// SetDeadline sets the read and write deadlines.
func (s *Session) SetDeadline(t time.Time) error {
	s.SetReadDeadline(t)
	return s.SetWriteDeadline(t)
}

// SetReadDeadline sets when waiting reads fail with ErrReadDeadlineExceeded (zero: never).
func (s *Session) SetReadDeadline(t time.Time) error {
	s.Lock()
	s.readDeadline = t
	s.fire()
	s.Unlock()
	return nil
}

// SetWriteDeadline sets when waiting writes fail with ErrWriteDeadlineExceeded (zero: never).
func (s *Session) SetWriteDeadline(t time.Time) error {
	s.Lock()
	s.writeDeadline = t
	s.fire()
	s.Unlock()
	return nil
}
