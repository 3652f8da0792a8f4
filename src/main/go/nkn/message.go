package nkn

import (
	"crypto/rand"
	"encoding/json"
	"time"

	"filippo.io/edwards25519"
	"golang.org/x/crypto/nacl/box"

	"braterel/ixrator"
)

// maxPayloadSize is the most data bytes a message may carry.
const maxPayloadSize = 4000000

// payload is what a client puts in a relayed message. A message with a nonce is encrypted: its
// data is sealed with a NaCl box between the X25519 keys of sender and receiver.
type payload struct {
	ID      []byte `json:"id"`
	Type    int32  `json:"type,omitempty"`
	ReplyTo []byte `json:"replyTo,omitempty"`
	NoReply bool   `json:"noReply,omitempty"`
	Nonce   []byte `json:"nonce,omitempty"`
	Data    []byte `json:"data,omitempty"`
}

// sender sends payloads with send, the handlers of their replies kept on each of clients: a
// Client alone, or the sub-clients of a MultiClient.
type sender struct {
	clients []*Client
	send    func(dests []string, p *payload, encrypt bool, maxHolding int32) error
}

func (c *Client) sender() sender { return sender{[]*Client{c}, c.send} }

// pending is a handler of the replies to a sent message.
type pending struct {
	h       *OnMessage
	expires time.Time
}

// replyPayload makes the payload of a reply, data a string or a []byte, to message id.
func replyPayload(data interface{}, id []byte) (*payload, error) {
	b, ok := data.([]byte)
	typ := BinaryType
	if !ok {
		typ, b = TextType, []byte(data.(string))
	}
	return newPayload(typ, b, nil, id, true)
}

// newPayload makes a payload of data with message ID id, or a random one if id is empty.
func newPayload(typ int32, data, id, replyTo []byte, noReply bool) (*payload, error) {
	id = append([]byte(nil), id...)
	if len(id) == 0 {
		var err error
		if id, err = RandomBytes(MessageIDSize); err != nil {
			return nil, err
		}
	}
	return &payload{ID: id, Type: typ, ReplyTo: replyTo, NoReply: noReply, Data: data}, nil
}

// ResolveDest returns the client address of a destination, through the config's resolvers.
func (c *Client) ResolveDest(dest string) (string, error) { return resolveDest(dest, c.config) }

// ResolveDests returns the client addresses of destinations.
func (c *Client) ResolveDests(dests *ixrator.StringArray) (*ixrator.StringArray, error) {
	addrs, err := c.resolveDests(dests.Elems())
	if err != nil {
		return nil, err
	}
	return ixrator.NewStringArray(addrs...), nil
}

func (c *Client) resolveDests(dests []string) ([]string, error) {
	addrs := make([]string, len(dests))
	for i, dest := range dests {
		var err error
		if addrs[i], err = c.ResolveDest(dest); err != nil {
			return nil, err
		}
	}
	return addrs, nil
}

// SendText sends text to dests and returns the handler of the replies, nil if config says
// NoReply. The config is put over the client's MessageConfig.
func (c *Client) SendText(dests *ixrator.StringArray, text string, config *MessageConfig) (*OnMessage, error) {
	return c.sender().sendData(dests.Elems(), TextType, []byte(text), config)
}

// SendBinary sends data to dests like SendText.
func (c *Client) SendBinary(dests *ixrator.StringArray, data []byte, config *MessageConfig) (*OnMessage, error) {
	return c.sender().sendData(dests.Elems(), BinaryType, append([]byte(nil), data...), config)
}

// PublishText sends text to the subscribers of topic, those from the config's Offset up to its
// Limit, and those in the transaction pool if TxPool. Nobody replies to it.
func (c *Client) PublishText(topic, text string, config *MessageConfig) error {
	return c.sender().publish(topic, TextType, []byte(text), config)
}

// PublishBinary sends data to the subscribers of topic like PublishText.
func (c *Client) PublishBinary(topic string, data []byte, config *MessageConfig) error {
	return c.sender().publish(topic, BinaryType, append([]byte(nil), data...), config)
}

func (s sender) publish(topic string, typ int32, data []byte, config *MessageConfig) error {
	c := s.clients[0]
	conf, _ := MergeMessageConfig(c.config.MessageConfig, config)
	subs, err := c.GetSubscribers(topic, int(conf.Offset), int(conf.Limit), false, conf.TxPool, nil)
	if err != nil {
		return err
	}
	var dests []string
	for _, m := range []*ixrator.StringMap{subs.Subscribers, subs.SubscribersInTxPool} {
		for dest := range m.Map() {
			dests = append(dests, dest)
		}
	}
	if len(dests) == 0 {
		return nil
	}
	conf.NoReply = true
	_, err = s.sendData(dests, typ, data, conf)
	return err
}

func (s sender) sendData(dests []string, typ int32, data []byte, config *MessageConfig) (*OnMessage, error) {
	c := s.clients[0]
	conf, _ := MergeMessageConfig(c.config.MessageConfig, config)
	addrs, err := c.resolveDests(dests)
	if err != nil {
		return nil, err
	}
	p, err := newPayload(typ, data, conf.MessageID, nil, conf.NoReply)
	if err != nil {
		return nil, err
	}
	var h *OnMessage
	if !conf.NoReply {
		h = NewOnMessage(int(c.config.MsgChanLen), nil)
		s.setReply(p.ID, h)
	}
	if err = s.send(addrs, p, !conf.Unencrypted, conf.MaxHoldingSeconds); err != nil {
		s.setReply(p.ID, nil)
		return nil, err
	}
	return h, nil
}

func (s sender) setReply(id []byte, h *OnMessage) {
	for _, c := range s.clients {
		c.setReply(id, h)
	}
}

// setReply makes h the handler of the replies to message id for MsgCacheExpiration, or drops
// the handler if h is nil. Expired handlers are dropped every MsgCacheCleanupInterval.
func (c *Client) setReply(id []byte, h *OnMessage) {
	c.mu.Lock()
	defer c.mu.Unlock()
	now := time.Now()
	if now.Sub(c.lastClean) > ms(c.config.MsgCacheCleanupInterval) {
		for k, r := range c.replies {
			if now.After(r.expires) {
				delete(c.replies, k)
			}
		}
		c.lastClean = now
	}
	if h == nil {
		delete(c.replies, string(id))
	} else {
		c.replies[string(id)] = pending{h, now.Add(ms(c.config.MsgCacheExpiration))}
	}
}

// replyHandler returns the unexpired handler of the replies to message id, or nil.
func (c *Client) replyHandler(id []byte) *OnMessage {
	c.mu.Lock()
	defer c.mu.Unlock()
	if r, ok := c.replies[string(id)]; ok && time.Now().Before(r.expires) {
		return r.h
	}
	return nil
}

// send sends p to each of dests through the node, held up to maxHolding seconds for a
// destination that is away. If encrypt, p's data is sealed for each destination.
func (c *Client) send(dests []string, p *payload, encrypt bool, maxHolding int32) error {
	if c.IsClosed() {
		return ErrClosed
	}
	if len(dests) == 0 {
		return ErrNoDestination
	}
	if len(p.Data) > maxPayloadSize {
		return ErrMessageOversize
	}
	for _, dest := range dests {
		q := *p
		if encrypt {
			key, err := c.sharedKey(dest)
			if err != nil {
				return err
			}
			var nonce [24]byte
			rand.Read(nonce[:])
			q.Nonce, q.Data = nonce[:], box.SealAfterPrecomputation(nil, p.Data, &nonce, key)
		}
		raw, err := json.Marshal(&q)
		if err != nil {
			return err
		}
		c.mu.Lock()
		conn := c.conn
		c.mu.Unlock()
		if conn == nil {
			return ErrNilWebsocketConn
		}
		m := wsMsg{Action: "sendMessage", Dest: dest, Payload: raw, MaxHoldingSeconds: maxHolding}
		if err = c.write(conn, &m); err != nil {
			return err
		}
	}
	return nil
}

// sharedKey returns the box key shared with the client at addr, computed once a peer.
func (c *Client) sharedKey(addr string) (*[32]byte, error) {
	pubKey, err := ClientAddrToPubKey(addr)
	if err != nil {
		return nil, err
	}
	c.mu.Lock()
	defer c.mu.Unlock()
	if key := c.keys[string(pubKey)]; key != nil {
		return key, nil
	}
	p, err := new(edwards25519.Point).SetBytes(pubKey)
	if err != nil {
		return nil, ErrInvalidPubkey
	}
	key := new([32]byte)
	box.Precompute(key, (*[32]byte)(p.BytesMontgomery()), &c.curve)
	c.keys[string(pubKey)] = key
	return key, nil
}

// handle opens a relayed payload from src and hands the message to onReceive, then to the
// handler of the replies to the message it answers, or else to OnMessage. A message that does
// not open, or that is unencrypted when AllowUnencrypted is off, is dropped.
func (c *Client) handle(src string, raw []byte) {
	var p payload
	if json.Unmarshal(raw, &p) != nil {
		return
	}
	msg := &Message{Src: src, Data: p.Data, Type: p.Type, Encrypted: p.Nonce != nil, MessageID: p.ID, NoReply: p.NoReply}
	if msg.Encrypted {
		key, err := c.sharedKey(src)
		ok := err == nil && len(p.Nonce) == 24
		if ok {
			msg.Data, ok = box.OpenAfterPrecomputation(nil, p.Data, (*[24]byte)(p.Nonce), key)
		}
		if !ok {
			c.onError.receive(ErrDecryptFailed)
			return
		}
	} else if !c.config.AllowUnencrypted {
		return
	}
	if !p.NoReply {
		msg.reply = func(data interface{}) error {
			r, err := replyPayload(data, p.ID)
			if err != nil {
				return err
			}
			return c.send([]string{src}, r, msg.Encrypted, 0)
		}
	}
	if c.onReceive != nil && !c.onReceive(msg, p.ReplyTo) {
		return
	}
	if h := c.replyHandler(p.ReplyTo); h != nil {
		h.receive(msg)
	} else {
		c.OnMessage.receive(msg)
	}
}
