package nkn

import (
	"context"
	"errors"
	"regexp"
	"strconv"
	"strings"
	"time"

	"braterel/ixrator"
	"braterel/ncp"
)

// Sessions run between the numbered sub-clients of two multi-clients: each packet is a
// SessionType message whose message ID is the session ID. A session is known by the remote
// multi-client's address and its ID. A refused handshake is answered with an empty packet.

// sessions are the sessions of a multi-client.
type sessions struct {
	allow    []*regexp.Regexp // who may open a session; nil until Listen
	table    map[string]*ncp.Session
	dialing  map[string]context.CancelCauseFunc
	accepted chan *ncp.Session
}

// Listen accepts sessions from the addresses that match one of addrs (regular expressions), or
// from anyone if addrs is empty.
func (m *MultiClient) Listen(addrs *ixrator.StringArray) error {
	patterns := addrs.Elems()
	if len(patterns) == 0 {
		patterns = []string{DefaultSessionAllowAddr}
	}
	allow := make([]*regexp.Regexp, len(patterns))
	for i, p := range patterns {
		var err error
		if allow[i], err = regexp.Compile(p); err != nil {
			return err
		}
	}
	m.mu.Lock()
	m.allow = allow
	m.mu.Unlock()
	return nil
}

// AcceptSession waits for the next session that a listening multi-client accepts.
func (m *MultiClient) AcceptSession() (*ncp.Session, error) {
	select {
	case s := <-m.accepted:
		return s, nil
	case <-m.clients[0].done:
		return nil, ErrClosed
	}
}

// DialSession opens a session to addr with the client's session config.
func (m *MultiClient) DialSession(addr string) (*ncp.Session, error) {
	return m.DialWithConfig(addr, nil)
}

// DialWithConfig opens a session to addr, waiting up to config's DialTimeout ms (0: no limit)
// for the peer to accept; config's session config, if set, replaces the client's, its unset
// fields taking the session defaults.
func (m *MultiClient) DialWithConfig(addr string, config *DialConfig) (*ncp.Session, error) {
	config, err := MergeDialConfig(m.config.SessionConfig, config)
	if err != nil {
		return nil, err
	}
	if addr, err = m.ResolveDest(addr); err != nil {
		return nil, err
	}
	id, err := RandomBytes(SessionIDSize)
	if err != nil {
		return nil, err
	}
	s, err := m.newSession(addr, id, m.subClientIDs(), config.SessionConfig)
	if err != nil {
		return nil, err
	}
	ctx, refuse := context.WithCancelCause(context.Background())
	defer refuse(nil)
	if config.DialTimeout > 0 {
		var cancel context.CancelFunc
		ctx, cancel = context.WithTimeout(ctx, ms(config.DialTimeout))
		defer cancel()
	}
	key := addr + ":" + string(id)
	m.mu.Lock()
	m.table[key], m.dialing[key] = s, refuse
	m.mu.Unlock()
	err = s.Dial(ctx)
	m.mu.Lock()
	delete(m.dialing, key)
	if err != nil {
		delete(m.table, key)
	}
	m.mu.Unlock()
	if err != nil {
		s.Close()
		if cause := context.Cause(ctx); errors.Is(cause, ErrAddrNotAllowed) || errors.Is(cause, ErrClosed) {
			return nil, cause
		}
		return nil, err
	}
	return s, nil
}

// subClientIDs returns the prefixes of the numbered sub-clients, "__0__" and on.
func (m *MultiClient) subClientIDs() []string {
	ids := make([]string, m.n)
	for i := range ids {
		ids[i] = "__" + strconv.Itoa(i) + "__"
	}
	return ids
}

// newSession makes session id with the multi-client at remoteAddr, whose packets go from
// sub-client to sub-client.
func (m *MultiClient) newSession(remoteAddr string, id []byte, remoteIDs []string, config *ncp.Config) (*ncp.Session, error) {
	sendWith := func(localID, remoteID string, buf []byte, _ time.Duration) error {
		i, _ := strconv.Atoi(strings.Trim(localID, "_"))
		p := &payload{ID: id, Type: SessionType, NoReply: true, Data: buf}
		return m.clients[i].send([]string{remoteID + "." + remoteAddr}, p, true, 0)
	}
	return ncp.NewSession(NewClientAddr(m.address), NewClientAddr(remoteAddr), m.subClientIDs(), remoteIDs, sendWith, config)
}

// receiveSession takes a session packet that sub-client c received: it feeds it to its session,
// or starts a session if it opens one from an allowed address, or refuses it.
func (m *MultiClient) receiveSession(c *Client, msg *Message) {
	remoteID, remoteAddr, _ := strings.Cut(msg.Src, ".")
	localID, _, _ := strings.Cut(c.address, ".")
	if !subClientRe.MatchString(remoteID) || !subClientRe.MatchString(localID) {
		return
	}
	key := remoteAddr + ":" + string(msg.MessageID)
	m.mu.Lock()
	s, refuse := m.table[key], m.dialing[key]
	accepting := s == nil && len(msg.Data) > 0 && m.allows(remoteAddr)
	if accepting {
		for k, old := range m.table {
			if old.IsClosed() {
				delete(m.table, k)
			}
		}
		var err error
		if s, err = m.newSession(remoteAddr, msg.MessageID, nil, m.config.SessionConfig); err != nil {
			m.mu.Unlock()
			return
		}
		m.table[key] = s
	}
	m.mu.Unlock()
	if len(msg.Data) == 0 {
		if refuse != nil {
			refuse(ErrAddrNotAllowed)
		}
		return
	}
	if s == nil {
		c.send([]string{msg.Src}, &payload{ID: msg.MessageID, Type: SessionType, NoReply: true}, true, 0)
		return
	}
	err := s.ReceiveWith(remoteID, localID, msg.Data)
	if !accepting {
		return
	}
	if err == nil {
		err = s.Accept()
	}
	if err == nil {
		select {
		case m.accepted <- s:
			return
		default:
		}
	}
	m.mu.Lock()
	delete(m.table, key)
	m.mu.Unlock()
	s.Close()
}

// allows tells whether a listening multi-client accepts sessions from addr.
func (m *MultiClient) allows(addr string) bool {
	for _, re := range m.allow {
		if re.MatchString(addr) {
			return true
		}
	}
	return false
}
