package main

import (
	"encoding/json"
	"net/http"
	"sync"
	"time"

	"github.com/gorilla/websocket"
)

// wsMessage is one websocket frame between a client and the node: the client sends "setClient"
// first, then "sendMessage"s; the node answers "setClient" with its node info and hands over
// messages as "receiveMessage".
type wsMessage struct {
	Action            string    `json:"action"`
	Addr              string    `json:"addr,omitempty"`
	Dest              string    `json:"dest,omitempty"`
	Src               string    `json:"src,omitempty"`
	Payload           []byte    `json:"payload,omitempty"`
	MaxHoldingSeconds int32     `json:"maxHoldingSeconds,omitempty"`
	Node              *nodeInfo `json:"node,omitempty"`
	Error             string    `json:"error,omitempty"`
}

type nodeInfo struct {
	Addr    string `json:"addr"`
	RPCAddr string `json:"rpcAddr"`
	PubKey  string `json:"pubkey"`
	ID      string `json:"id"`
}

type wsClient struct {
	sync.Mutex // guards writes
	conn       *websocket.Conn
}

func (c *wsClient) send(m *wsMessage) error {
	c.Lock()
	defer c.Unlock()
	return c.conn.WriteJSON(m)
}

type heldMessage struct {
	msg     *wsMessage
	expires time.Time
}

// relay hands messages to the connected clients they name, and holds those for absent clients
// up to the sender's MaxHoldingSeconds.
type relay struct {
	sync.Mutex
	clients map[string]*wsClient
	held    map[string][]heldMessage
}

func newRelay() *relay {
	return &relay{clients: map[string]*wsClient{}, held: map[string][]heldMessage{}}
}

var upgrader = websocket.Upgrader{CheckOrigin: func(*http.Request) bool { return true }}

func (n *node) info() *nodeInfo {
	return &nodeInfo{Addr: n.addr, RPCAddr: n.addr, PubKey: n.pubKey, ID: n.id}
}

func (n *node) serveWebsocket(w http.ResponseWriter, r *http.Request) {
	conn, err := upgrader.Upgrade(w, r, nil)
	if err != nil {
		return
	}
	defer conn.Close()
	var m wsMessage
	if err := conn.ReadJSON(&m); err != nil || m.Action != "setClient" || m.Addr == "" {
		conn.WriteJSON(&wsMessage{Action: "setClient", Error: "setClient expected"})
		return
	}
	c := &wsClient{conn: conn}
	src := m.Addr
	n.Lock()
	if old := n.clients[src]; old != nil {
		old.conn.Close()
	}
	n.clients[src] = c
	held := n.held[src]
	delete(n.held, src)
	n.Unlock()
	defer func() {
		n.Lock()
		if n.clients[src] == c {
			delete(n.clients, src)
		}
		n.Unlock()
	}()
	if c.send(&wsMessage{Action: "setClient", Node: n.info()}) != nil {
		return
	}
	for _, h := range held {
		if time.Now().Before(h.expires) {
			c.send(h.msg)
		}
	}
	for {
		var m wsMessage
		if err := conn.ReadJSON(&m); err != nil {
			return
		}
		if m.Action == "sendMessage" {
			n.deliver(m.Dest, &wsMessage{Action: "receiveMessage", Src: src, Payload: m.Payload}, m.MaxHoldingSeconds)
		}
	}
}

// deliver hands msg to dest, or holds it for up to holdSeconds when dest is not connected.
func (n *node) deliver(dest string, msg *wsMessage, holdSeconds int32) {
	n.Lock()
	c := n.clients[dest]
	if c == nil && holdSeconds > 0 {
		n.held[dest] = append(n.held[dest], heldMessage{msg, time.Now().Add(time.Duration(holdSeconds) * time.Second)})
	}
	n.Unlock()
	if c != nil {
		c.send(msg)
	}
}

func init() {
	addrMethod := func(n *node, params json.RawMessage) (interface{}, error) { return n.info(), nil }
	methods["getwsaddr"] = addrMethod
	methods["getwssaddr"] = addrMethod
}
