package nkn

import (
	"context"
	"encoding/hex"
	"fmt"
	"regexp"
	"strings"
	"sync"
	"time"

	"braterel/ixrator"
	"braterel/ncp"
)

var subClientRe = regexp.MustCompile(MultiClientIdentifierRe)

// MultiClient sends and receives messages through several Clients of one account: sub-client i
// has the address "__i__." + the multi-client's address. Each message goes out through every
// sub-client to the matching sub-client of each destination, and to the destination itself,
// which reaches a plain Client; each received message is handed on once.
type MultiClient struct {
	OnConnect *OnConnect
	OnMessage *OnMessage

	chain
	sessions
	config  *ClientConfig
	address string
	clients []*Client // sub-clients 0 to n-1, then the plain identifier's client if any
	n       int

	mu        sync.Mutex
	connected bool                 // whether OnConnect has reported since the start or Reconnect
	seen      map[string]time.Time // expiry of the IDs of received messages
	lastClean time.Time
}

// NewMultiClient makes the multi-client of account with address "identifier.pubkeyhex" and
// starts its numSubClients sub-clients, plus a client of the address itself (GetClient(-1)) if
// createIfMissing.
func NewMultiClient(account *Account, identifier string, numSubClients int, createIfMissing bool, config *ClientConfig) (*MultiClient, error) {
	if account == nil {
		return nil, errNilAccount
	}
	if numSubClients < 0 || numSubClients == 0 && !createIfMissing {
		return nil, ErrCreateClientFailed
	}
	config, err := MergeClientConfig(config)
	if err != nil {
		return nil, err
	}
	m := &MultiClient{
		OnConnect: NewOnConnect(1, nil),
		OnMessage: NewOnMessage(int(config.MsgChanLen), nil),
		chain:     chain{account, config}, config: config, address: hex.EncodeToString(account.PubKey()),
		n: numSubClients, seen: map[string]time.Time{},
		sessions: sessions{table: map[string]*ncp.Session{}, dialing: map[string]context.CancelCauseFunc{},
			accepted: make(chan *ncp.Session, 64)},
	}
	if identifier != "" {
		m.address = identifier + "." + m.address
	}
	ids := make([]string, numSubClients, numSubClients+1)
	for i := range ids {
		ids[i] = strings.TrimSuffix(fmt.Sprintf("__%d__.%s", i, identifier), ".")
	}
	if createIfMissing {
		ids = append(ids, identifier)
	}
	for _, id := range ids {
		c, err := newClient(account, id, config)
		if err != nil {
			return nil, err
		}
		c.OnConnect = NewOnConnect(1, connectFunc(m.connect))
		c.onReceive = func(msg *Message, replyTo []byte) bool { return m.receive(c, msg, replyTo) }
		m.clients = append(m.clients, c)
	}
	for _, c := range m.clients {
		go c.run()
	}
	return m, nil
}

type connectFunc func(node *Node)

func (f connectFunc) OnConnect(node *Node) { f(node) }

// connect reports node on OnConnect if no sub-client connected before since the start or the
// last Reconnect.
func (m *MultiClient) connect(node *Node) {
	m.mu.Lock()
	first := !m.connected
	m.connected = true
	m.mu.Unlock()
	if first {
		m.OnConnect.receive(node)
	}
}

// receive takes the messages of sub-client c: it drops those seen within MsgCacheExpiration,
// gives the others the sender's plain address and replies through the multi-client, and hands
// them to the handler of the replies to the message they answer, or else to OnMessage.
func (m *MultiClient) receive(c *Client, msg *Message, replyTo []byte) bool {
	if msg.Type == SessionType {
		m.receiveSession(c, msg)
		return false
	}
	m.mu.Lock()
	now := time.Now()
	if now.Sub(m.lastClean) > ms(m.config.MsgCacheCleanupInterval) {
		for id, t := range m.seen {
			if now.After(t) {
				delete(m.seen, id)
			}
		}
		m.lastClean = now
	}
	t, seen := m.seen[string(msg.MessageID)]
	if seen = seen && now.Before(t); !seen {
		m.seen[string(msg.MessageID)] = now.Add(ms(m.config.MsgCacheExpiration))
	}
	m.mu.Unlock()
	if seen {
		return false
	}
	if id, addr, ok := strings.Cut(msg.Src, "."); ok && subClientRe.MatchString(id) {
		msg.Src = addr
	}
	if msg.reply != nil {
		msg.reply = func(data interface{}) error { return ReplyWith(m, msg, data, msg.Encrypted, 0) }
	}
	if h := c.replyHandler(replyTo); h != nil {
		h.receive(msg)
	} else {
		m.OnMessage.receive(msg)
	}
	return false
}

// ReplyWith answers msg through mc with data, a string or a []byte, encrypted if encrypt, held
// up to maxHoldingSeconds for a receiver that is away.
func ReplyWith(mc *MultiClient, msg *Message, data interface{}, encrypt bool, maxHoldingSeconds int32) error {
	p, err := replyPayload(data, msg.MessageID)
	if err != nil {
		return err
	}
	return mc.sender(nil).send([]string{msg.Src}, p, encrypt, maxHoldingSeconds)
}

// sender sends through every sub-client, or through c alone if it is not nil: sub-client i to
// "__i__." + each destination, and c or the default client to each destination itself. A send
// fails only if each of these fails.
func (m *MultiClient) sender(c *Client) sender {
	subs := m.clients
	if c != nil {
		subs = []*Client{c}
	}
	return sender{m.clients, func(dests []string, p *payload, encrypt bool, maxHolding int32) error {
		first := c
		if first == nil {
			first = m.GetDefaultClient()
		}
		err := first.send(dests, p, encrypt, maxHolding)
		for _, s := range subs {
			prefix := strings.TrimSuffix(s.address, m.address)
			if prefix == "" {
				continue
			}
			addrs := make([]string, len(dests))
			for i, dest := range dests {
				addrs[i] = prefix + dest
			}
			if e := s.send(addrs, p, encrypt, maxHolding); err != nil {
				err = e
			}
		}
		return err
	}}
}

// Address returns the multi-client's address, without a sub-client prefix.
func (m *MultiClient) Address() string { return m.address }

// GetClient returns sub-client i, the client of the plain address for -1, or nil.
func (m *MultiClient) GetClient(i int) *Client {
	if i == -1 {
		i = m.n
	}
	if i < 0 || i >= len(m.clients) {
		return nil
	}
	return m.clients[i]
}

// GetDefaultClient returns the first connected sub-client, else sub-client 0 (or the plain
// address's client if there are no sub-clients).
func (m *MultiClient) GetDefaultClient() *Client {
	for _, c := range m.clients {
		c.mu.Lock()
		connected := c.conn != nil
		c.mu.Unlock()
		if connected {
			return c
		}
	}
	return m.clients[0]
}

// IsClosed tells whether every sub-client is closed.
func (m *MultiClient) IsClosed() bool {
	for _, c := range m.clients {
		if !c.IsClosed() {
			return false
		}
	}
	return true
}

// Close closes the sub-clients and ends the pending session dials with ErrClosed.
func (m *MultiClient) Close() error {
	for _, c := range m.clients {
		c.Close()
	}
	m.mu.Lock()
	for _, cancel := range m.dialing {
		cancel(ErrClosed)
	}
	m.mu.Unlock()
	return nil
}

// Reconnect reconnects the sub-clients; OnConnect reports the first to connect again.
func (m *MultiClient) Reconnect() {
	m.mu.Lock()
	m.connected = false
	m.mu.Unlock()
	for _, c := range m.clients {
		c.Reconnect(nil)
	}
}

// ResolveDest returns the client address of a destination, as a Client does.
func (m *MultiClient) ResolveDest(dest string) (string, error) { return m.clients[0].ResolveDest(dest) }

// ResolveDests returns the client addresses of destinations.
func (m *MultiClient) ResolveDests(dests *ixrator.StringArray) (*ixrator.StringArray, error) {
	return m.clients[0].ResolveDests(dests)
}

// SendText sends text to dests through every sub-client, as Client.SendText does.
func (m *MultiClient) SendText(dests *ixrator.StringArray, text string, config *MessageConfig) (*OnMessage, error) {
	return m.sender(nil).sendData(dests.Elems(), TextType, []byte(text), config)
}

// SendBinary sends data to dests through every sub-client, as Client.SendBinary does.
func (m *MultiClient) SendBinary(dests *ixrator.StringArray, data []byte, config *MessageConfig) (*OnMessage, error) {
	return m.sender(nil).sendData(dests.Elems(), BinaryType, append([]byte(nil), data...), config)
}

// SendTextWithClient sends text to dests through client i (as GetClient) only.
func (m *MultiClient) SendTextWithClient(i int, dests *ixrator.StringArray, text string, config *MessageConfig) (*OnMessage, error) {
	return m.sendWithClient(i, dests, TextType, []byte(text), config)
}

// SendBinaryWithClient sends data to dests through client i (as GetClient) only.
func (m *MultiClient) SendBinaryWithClient(i int, dests *ixrator.StringArray, data []byte, config *MessageConfig) (*OnMessage, error) {
	return m.sendWithClient(i, dests, BinaryType, append([]byte(nil), data...), config)
}

func (m *MultiClient) sendWithClient(i int, dests *ixrator.StringArray, typ int32, data []byte, config *MessageConfig) (*OnMessage, error) {
	c := m.GetClient(i)
	if c == nil {
		return nil, ErrNilClient
	}
	return m.sender(c).sendData(dests.Elems(), typ, data, config)
}

// PublishText sends text to the subscribers of topic, as Client.PublishText does.
func (m *MultiClient) PublishText(topic, text string, config *MessageConfig) error {
	return m.sender(nil).publish(topic, TextType, []byte(text), config)
}

// PublishBinary sends data to the subscribers of topic, as Client.PublishBinary does.
func (m *MultiClient) PublishBinary(topic string, data []byte, config *MessageConfig) error {
	return m.sender(nil).publish(topic, BinaryType, append([]byte(nil), data...), config)
}
