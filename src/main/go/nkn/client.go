package nkn

import (
	"crypto/sha512"
	"encoding/hex"
	"errors"
	"sync"
	"time"

	"github.com/gorilla/websocket"
)

// Client sends and receives messages through a node, which it connects to in the background.
type Client struct {
	OnConnect *OnConnect
	OnMessage *OnMessage

	chain
	config  *ClientConfig
	address string
	curve   [32]byte // the X25519 private key of the account
	onError *OnError // errors met in the background

	// onReceive, if set, sees each received message and the ID it replies to (if any) before
	// the reply handlers and OnMessage; it returns false to take the message away from them.
	onReceive func(msg *Message, replyTo []byte) bool

	mu        sync.Mutex
	wmu       sync.Mutex // guards writes to conn
	conn      *websocket.Conn
	node      *Node
	target    *Node // the node to connect to next, from Reconnect
	closed    bool
	done      chan struct{}
	wake      chan struct{}
	keys      map[string]*[32]byte // shared box keys by peer public key
	replies   map[string]pending   // reply handlers by message ID
	lastClean time.Time
}

// wsMsg is one websocket frame between a client and its node.
type wsMsg struct {
	Action            string `json:"action"`
	Addr              string `json:"addr,omitempty"`
	Dest              string `json:"dest,omitempty"`
	Src               string `json:"src,omitempty"`
	Payload           []byte `json:"payload,omitempty"`
	MaxHoldingSeconds int32  `json:"maxHoldingSeconds,omitempty"`
	Node              *Node  `json:"node,omitempty"`
	Error             string `json:"error,omitempty"`
}

func ms(n int32) time.Duration { return time.Duration(n) * time.Millisecond }

// NewClient makes the client of account with address "identifier.pubkeyhex" and starts
// connecting it; OnConnect receives the node once it is connected.
func NewClient(account *Account, identifier string, config *ClientConfig) (*Client, error) {
	c, err := newClient(account, identifier, config)
	if err == nil {
		go c.run()
	}
	return c, err
}

// newClient makes a client that is not started.
func newClient(account *Account, identifier string, config *ClientConfig) (*Client, error) {
	if account == nil {
		return nil, errNilAccount
	}
	config, err := MergeClientConfig(config)
	if err != nil {
		return nil, err
	}
	address := hex.EncodeToString(account.PubKey())
	if identifier != "" {
		address = identifier + "." + address
	}
	c := &Client{
		OnConnect: NewOnConnect(1, nil),
		OnMessage: NewOnMessage(int(config.MsgChanLen), nil),
		chain:     chain{account, config}, config: config, address: address,
		onError: NewOnError(1, nil),
		done:    make(chan struct{}), wake: make(chan struct{}, 1),
		keys: map[string]*[32]byte{}, replies: map[string]pending{},
	}
	h := sha512.Sum512(account.Seed())
	copy(c.curve[:], h[:32])
	c.curve[0] &= 248
	c.curve[31] = c.curve[31]&127 | 64
	return c, nil
}

// Address returns the client's address.
func (c *Client) Address() string { return c.address }

// GetNode returns the node the client is connected to last, or nil.
func (c *Client) GetNode() *Node {
	c.mu.Lock()
	defer c.mu.Unlock()
	return c.node
}

// IsClosed tells whether the client is closed.
func (c *Client) IsClosed() bool {
	c.mu.Lock()
	defer c.mu.Unlock()
	return c.closed
}

// Close closes the connection and stops the client.
func (c *Client) Close() error {
	c.mu.Lock()
	defer c.mu.Unlock()
	if !c.closed {
		c.closed = true
		close(c.done)
		if c.conn != nil {
			c.conn.Close()
		}
	}
	return nil
}

// Reconnect drops the connection and connects again, to node if it is not nil.
func (c *Client) Reconnect(node *Node) {
	c.mu.Lock()
	c.target = node
	if c.conn != nil {
		c.conn.Close()
	}
	c.mu.Unlock()
	push(c.wake, struct{}{})
}

// run connects and reads until the client is closed. A lost connection is made again at once,
// then after waits from MinReconnectInterval doubling up to MaxReconnectInterval. The first
// connection is given up after ConnectRetries failed attempts (none if it is negative).
func (c *Client) run() {
	wait, connected := ms(c.config.MinReconnectInterval), false
	for fails := 0; !c.IsClosed(); {
		c.mu.Lock()
		target := c.target
		c.target = nil
		c.mu.Unlock()
		conn, node, err := c.connect(target)
		if err == nil {
			c.mu.Lock()
			if c.closed {
				c.mu.Unlock()
				conn.Close()
				return
			}
			c.conn, c.node = conn, node
			c.mu.Unlock()
			c.OnConnect.receive(node)
			c.read(conn)
			c.mu.Lock()
			if c.conn == conn {
				c.conn = nil
			}
			c.mu.Unlock()
			wait, connected, fails = ms(c.config.MinReconnectInterval), true, 0
			continue
		}
		if fails++; !connected && fails == int(c.config.ConnectRetries) {
			c.onError.receive(errors.Join(ErrConnectFailed, err))
			c.Close()
		}
		select {
		case <-c.done:
			return
		case <-c.wake:
		case <-time.After(wait):
		}
		wait = min(2*wait, ms(c.config.MaxReconnectInterval))
	}
}

// connect connects to target, or to the node that the seed RPC servers name, and registers the
// client there.
func (c *Client) connect(target *Node) (*websocket.Conn, *Node, error) {
	if target == nil {
		var err error
		if target, err = GetWsAddr(c.address, c.config); err != nil {
			return nil, nil, err
		}
	}
	timeout := ms(c.config.WsHandshakeTimeout)
	d := websocket.Dialer{NetDialContext: c.config.WsDialContext, HandshakeTimeout: timeout}
	conn, _, err := d.Dial("ws://"+target.Addr, nil)
	if err != nil {
		return nil, nil, err
	}
	m := wsMsg{Action: "setClient", Addr: c.address}
	if err = c.write(conn, &m); err == nil {
		conn.SetReadDeadline(time.Now().Add(timeout))
		m = wsMsg{}
		if err = conn.ReadJSON(&m); err == nil && m.Node == nil {
			err = errors.New("setClient refused: " + m.Error)
		}
		conn.SetReadDeadline(time.Time{})
	}
	if err != nil {
		conn.Close()
		return nil, nil, err
	}
	return conn, m.Node, nil
}

// read hands the messages that arrive on conn to handle until conn fails.
func (c *Client) read(conn *websocket.Conn) {
	for {
		var m wsMsg
		if conn.ReadJSON(&m) != nil {
			return
		}
		if m.Action == "receiveMessage" {
			c.handle(m.Src, m.Payload)
		}
	}
}

// write sends m on conn within WsWriteTimeout.
func (c *Client) write(conn *websocket.Conn, m *wsMsg) error {
	c.wmu.Lock()
	defer c.wmu.Unlock()
	conn.SetWriteDeadline(time.Now().Add(ms(c.config.WsWriteTimeout)))
	return conn.WriteJSON(m)
}
