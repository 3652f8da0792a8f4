package ncp

import (
	"slices"
	"sync"
	"time"
)

// Connection carries a session's packets between one local and one remote client ID, with its
// own window of packets in flight, resend timer and queue of acknowledgements to send. Its
// embedded lock guards these; take it only after (or without) the session's.
type Connection struct {
	sync.RWMutex
	session                       *Session
	localClientID, remoteClientID string
	conversationID                float64 // the connection's number in its session
	window, maxWindow             int     // packets allowed in flight, now and at most
	rto                           time.Duration
	timeSent                      map[uint64]time.Time // packets in flight
	ackQueue                      []uint64
}

// NewConnection adds to an established session a connection from localClientID to
// remoteClientID, numbered conversationID; Start sets it going.
func NewConnection(session *Session, localClientID, remoteClientID string, conversationID float64) (*Connection, error) {
	if session == nil || !session.IsEstablished() {
		return nil, ErrSessionNotEstablished
	}
	session.Lock()
	defer session.Unlock()
	return session.newConnection(localClientID, remoteClientID, conversationID), nil
}

// newConnection makes and registers a connection; s is locked and established.
func (s *Session) newConnection(localClientID, remoteClientID string, conversationID float64) *Connection {
	c := &Connection{
		session:        s,
		localClientID:  localClientID,
		remoteClientID: remoteClientID,
		conversationID: conversationID,
		window:         int(s.config.MinConnectionWindowSize),
		maxWindow:      max(int(s.config.MinConnectionWindowSize), int(s.sendWindowSize/s.mtu)),
		rto:            ms(s.config.InitialRetransmissionTimeout),
		timeSent:       map[uint64]time.Time{},
	}
	s.conns[[2]string{localClientID, remoteClientID}] = c
	return c
}

// Start sets the connection sending the session's packets, resending those not acknowledged in
// time and sending acknowledgements, until the session ends.
func (c *Connection) Start() {
	go c.tx()
	go c.timers()
}

// SendAckQueueLen returns the number of received packets waiting to be acknowledged.
func (c *Connection) SendAckQueueLen() int {
	c.RLock()
	defer c.RUnlock()
	return len(c.ackQueue)
}

// tx sends packets, those to resend first, while the window has room.
func (c *Connection) tx() {
	s := c.session
	s.Lock()
	defer s.Unlock()
	for !s.isDone() {
		if seq, data := c.next(); data != nil {
			s.Unlock()
			c.send(&packet{seq: seq, data: data})
			s.Lock()
		} else {
			s.wait(time.Time{})
		}
	}
}

// next takes the next packet to send, if the window has room; the session is locked.
func (c *Connection) next() (uint64, []byte) {
	s := c.session
	c.Lock()
	defer c.Unlock()
	if len(c.timeSent) >= c.window {
		return 0, nil
	}
	for _, q := range []*[]uint64{&s.resendQueue, &s.sendQueue} {
		for len(*q) > 0 {
			seq := (*q)[0]
			*q = (*q)[1:]
			if data, ok := s.sendData[seq]; ok {
				c.timeSent[seq] = time.Now()
				return seq, data
			}
		}
	}
	return 0, nil
}

// send sends p, with the session's current count of bytes read, from the local to the remote
// client ID. A packet lost on the way is sent again when its time is up.
func (c *Connection) send(p *packet) {
	s := c.session
	s.RLock()
	p.bytesRead = uint64(s.bytesRead)
	s.RUnlock()
	c.RLock()
	timeout := c.rto
	c.RUnlock()
	s.sendWith(c.localClientID, c.remoteClientID, p.encode(), timeout)
}

func (c *Connection) timers() {
	acks := ticker(c.session.config.SendAckInterval)
	defer acks.Stop()
	timeouts := ticker(c.session.config.CheckTimeoutInterval)
	defer timeouts.Stop()
	for {
		select {
		case <-c.session.done:
			return
		case <-acks.C:
			c.sendAcks()
		case <-timeouts.C:
			c.resend()
		}
	}
}

// acked drops acknowledged packets from the window; an acknowledgement that came over this
// connection widens it and resets its resend timeout.
func (c *Connection) acked(seqs []uint64, own bool) {
	c.Lock()
	defer c.Unlock()
	for _, seq := range seqs {
		if _, ok := c.timeSent[seq]; ok {
			delete(c.timeSent, seq)
			if own {
				c.window = min(c.window+1, c.maxWindow)
				c.rto = ms(c.session.config.InitialRetransmissionTimeout)
			}
		}
	}
}

// resend queues again the packets whose time is up, doubling the timeout and halving the window.
func (c *Connection) resend() {
	s := c.session
	now := time.Now()
	var seqs []uint64
	c.Lock()
	for seq, t := range c.timeSent {
		if now.Sub(t) >= c.rto {
			seqs = append(seqs, seq)
			delete(c.timeSent, seq)
		}
	}
	if len(seqs) > 0 {
		c.rto = min(2*c.rto, ms(s.config.MaxRetransmissionTimeout))
		c.window = max(c.window/2, int(s.config.MinConnectionWindowSize))
	}
	c.Unlock()
	if len(seqs) > 0 {
		slices.Sort(seqs)
		s.Lock()
		s.resendQueue = append(s.resendQueue, seqs...)
		s.fire()
		s.Unlock()
	}
}

// sendAcks acknowledges the queued sequence IDs as ranges, at most MaxAckSeqListSize a packet.
func (c *Connection) sendAcks() {
	c.Lock()
	seqs := c.ackQueue
	c.ackQueue = nil
	c.Unlock()
	slices.Sort(seqs)
	p := &packet{}
	for _, seq := range slices.Compact(seqs) {
		if n := len(p.ackStart); n > 0 && p.ackStart[n-1]+p.ackCount[n-1] == seq {
			p.ackCount[n-1]++
			continue
		}
		if len(p.ackStart) == int(c.session.config.MaxAckSeqListSize) {
			c.send(p)
			p = &packet{}
		}
		p.ackStart = append(p.ackStart, seq)
		p.ackCount = append(p.ackCount, 1)
	}
	if len(p.ackStart) > 0 {
		c.send(p)
	}
}

// ms returns v milliseconds.
func ms(v int32) time.Duration { return time.Duration(v) * time.Millisecond }

// ticker ticks every v milliseconds (at least one).
func ticker(v int32) *time.Ticker { return time.NewTicker(ms(max(v, 1))) }
