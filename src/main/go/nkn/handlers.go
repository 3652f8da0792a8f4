package nkn

import "time"

// A handler passes each value to its Callback if set, else queues it for Next. A value that
// finds the queue full is dropped.

// push queues v unless c is full.
func push[T any](c chan T, v T) {
	select {
	case c <- v:
	default:
	}
}

// OnConnect receives the node a client connected to.
type OnConnect struct {
	Callback OnConnectFunc
	c        chan *Node
}

// NewOnConnect makes an OnConnect that queues up to bufSize (at least 1) nodes.
func NewOnConnect(bufSize int, callback OnConnectFunc) *OnConnect {
	return &OnConnect{Callback: callback, c: make(chan *Node, max(bufSize, 1))}
}

// Next waits for the next node.
func (h *OnConnect) Next() *Node { return <-h.c }

func (h *OnConnect) receive(node *Node) {
	if h.Callback != nil {
		h.Callback.OnConnect(node)
	} else {
		push(h.c, node)
	}
}

// OnMessage receives messages.
type OnMessage struct {
	Callback OnMessageFunc
	c        chan *Message
}

// NewOnMessage makes an OnMessage that queues up to bufSize (at least 1) messages.
func NewOnMessage(bufSize int, callback OnMessageFunc) *OnMessage {
	return &OnMessage{Callback: callback, c: make(chan *Message, max(bufSize, 1))}
}

// Next waits for the next message.
func (h *OnMessage) Next() *Message { return <-h.c }

// NextWithTimeout waits up to timeout milliseconds for the next message, and returns nil if
// none came.
func (h *OnMessage) NextWithTimeout(timeout int32) *Message {
	t := time.NewTimer(time.Duration(timeout) * time.Millisecond)
	defer t.Stop()
	select {
	case msg := <-h.c:
		return msg
	case <-t.C:
		return nil
	}
}

func (h *OnMessage) receive(msg *Message) {
	if h.Callback != nil {
		h.Callback.OnMessage(msg)
	} else {
		push(h.c, msg)
	}
}

// OnError receives errors.
type OnError struct {
	Callback OnErrorFunc
	c        chan error
}

// NewOnError makes an OnError that queues up to bufSize (at least 1) errors.
func NewOnError(bufSize int, callback OnErrorFunc) *OnError {
	return &OnError{Callback: callback, c: make(chan error, max(bufSize, 1))}
}

// Next waits for the next error and returns it.
func (h *OnError) Next() error { return <-h.c }

func (h *OnError) receive(err error) {
	if h.Callback != nil {
		h.Callback.OnError(err)
	} else {
		push(h.c, err)
	}
}
