package nkn

import (
	"fmt"
	"math/rand/v2"
	"sync"
	"time"

	"braterel/transaction"
	"braterel/transaction/pb"
)

// A nano pay is a channel (sender, recipient, random id) whose transactions each carry the
// running total paid so far. The chain moves the newest total less what the channel already
// moved, until its expiration; nano-pay transactions take no nonce, as only the newest counts.

// NanoPay pays one recipient from the account, off chain.
type NanoPay struct {
	mu         sync.Mutex
	w          *chain
	recipient  string
	id         uint64
	fee        int64
	expiration uint32
	total      int64
}

// NewNanoPay makes a NanoPay to the wallet address recipientAddress that expires duration
// blocks past the current height; its transactions pay fee (decimal text) unless
// IncrementAmount gives another.
func (w *chain) NewNanoPay(recipientAddress, fee string, duration int) (*NanoPay, error) {
	if err := VerifyWalletAddress(recipientAddress); err != nil {
		return nil, err
	}
	f, err := NewAmount(fee)
	if err != nil {
		return nil, err
	}
	height, err := w.GetHeight()
	if err != nil {
		return nil, err
	}
	return &NanoPay{w: w, recipient: recipientAddress, id: rand.Uint64(), fee: f.value,
		expiration: uint32(height) + uint32(duration)}, nil
}

// IncrementAmount raises the total by delta (decimal text) and returns the signed nano-pay
// transaction of the new total, with fee, or the NanoPay's fee if fee is empty.
func (np *NanoPay) IncrementAmount(delta, fee string) (*transaction.Transaction, error) {
	d, err := NewAmount(delta)
	if err == nil && d.value < 0 {
		err = ErrInvalidAmount
	}
	f := &Amount{np.fee}
	if err == nil && fee != "" {
		f, err = NewAmount(fee)
	}
	if err != nil {
		return nil, err
	}
	np.mu.Lock()
	defer np.mu.Unlock()
	total := np.total + d.value
	txn := transaction.New(pb.NewNanoPay(np.recipient, np.id, total, np.expiration, np.expiration), 0, f.value, nil)
	if err := np.w.SignTransaction(txn); err != nil {
		return nil, err
	}
	np.total = total
	return txn, nil
}

// Recipient returns the recipient's wallet address.
func (np *NanoPay) Recipient() string { return np.recipient }

// NanoPayClaimer accepts nano-pay transactions to one recipient and claims them on chain. It
// keeps the newest transaction of each channel and sends those not sent yet to the node every
// claim interval, once the unsent amount reaches the flush amount, on Flush and on Close.
type NanoPayClaimer struct {
	mu         sync.Mutex
	w          *chain
	recipient  string
	minBlocks  int32
	minFlush   int64
	onError    *OnError
	last       map[string]int64                    // channel (sender, id) -> newest total
	unsent     map[string]*transaction.Transaction // channel -> newest unsent transaction
	amount     int64                               // claimed on all channels
	sent       int64                               // amount when all were last sent
	closed     bool
	stop, kick chan struct{}
}

// NewNanoPayClaimer makes a NanoPayClaimer for the wallet address recipientAddress, or the
// account's if empty. It sends every claimIntervalMs milliseconds (never if not positive),
// and at once when the unsent amount reaches minFlushAmount (decimal text; never if empty or
// zero). It accepts only nano pays with at least minExpirationBlocks blocks before their
// expiration. Background send failures go to onError if not nil. Close stops it.
func (w *chain) NewNanoPayClaimer(recipientAddress string, claimIntervalMs, minExpirationBlocks int32, minFlushAmount string, onError *OnError) (*NanoPayClaimer, error) {
	if recipientAddress == "" {
		recipientAddress = w.account.WalletAddress()
	}
	minFlush := &Amount{}
	if minFlushAmount != "" {
		var err error
		if minFlush, err = NewAmount(minFlushAmount); err != nil {
			return nil, err
		}
	}
	c := &NanoPayClaimer{w: w, recipient: recipientAddress, minBlocks: minExpirationBlocks,
		minFlush: minFlush.value, onError: onError, last: map[string]int64{},
		unsent: map[string]*transaction.Transaction{}, stop: make(chan struct{}), kick: make(chan struct{}, 1)}
	go c.run(claimIntervalMs)
	return c, nil
}

// run flushes on each tick and kick until Close, passing failures to onError.
func (c *NanoPayClaimer) run(intervalMs int32) {
	var tick <-chan time.Time
	if intervalMs > 0 {
		t := time.NewTicker(time.Duration(intervalMs) * time.Millisecond)
		defer t.Stop()
		tick = t.C
	}
	for {
		select {
		case <-c.stop:
			return
		case <-tick:
		case <-c.kick:
		}
		if err := c.Flush(); err != nil && c.onError != nil {
			c.onError.receive(err)
		}
	}
}

// Claim accepts txn if it is a signed nano pay to the recipient, not expired, and returns the
// amount claimed so far.
func (c *NanoPayClaimer) Claim(txn *transaction.Transaction) (*Amount, error) {
	c.mu.Lock()
	defer c.mu.Unlock()
	if c.closed {
		return nil, ErrNanoPayClosed
	}
	var body any
	if txn != nil && txn.UnsignedTx != nil {
		body, _ = txn.UnsignedTx.Payload.Body()
	}
	b, ok := body.(*pb.NanoPay)
	if !ok {
		return nil, ErrNotNanoPay
	}
	if b.Recipient != c.recipient {
		return nil, ErrWrongRecipient
	}
	if err := txn.VerifySignature(); err != nil {
		return nil, err
	}
	height, err := c.w.GetHeight()
	if err != nil {
		return nil, err
	}
	if uint32(height) > b.TxnExpiration {
		return nil, ErrExpiredNanoPayTxn
	}
	if int64(b.NanoPayExpiration)-int64(height) < int64(c.minBlocks) {
		return nil, ErrExpiredNanoPay
	}
	if ch := fmt.Sprintf("%x %d", txn.Program.PublicKey, b.ID); b.Amount > c.last[ch] {
		t := *txn // kept apart from the Java side's Reset and Unmarshal
		c.amount += b.Amount - c.last[ch]
		c.last[ch], c.unsent[ch] = b.Amount, &t
	}
	if c.minFlush > 0 && c.amount-c.sent >= c.minFlush {
		push(c.kick, struct{}{})
	}
	return &Amount{c.amount}, nil
}

// flush sends the unsent transactions. The caller holds c.mu.
func (c *NanoPayClaimer) flush() error {
	for ch, t := range c.unsent {
		if _, err := c.w.SendRawTransaction(t); err != nil {
			return err
		}
		delete(c.unsent, ch)
	}
	c.sent = c.amount
	return nil
}

// Flush sends the newest transaction of each channel to the node unless sent.
func (c *NanoPayClaimer) Flush() error {
	c.mu.Lock()
	defer c.mu.Unlock()
	return c.flush()
}

// Close flushes and stops the claimer; Claim then fails with ErrNanoPayClosed.
func (c *NanoPayClaimer) Close() error {
	c.mu.Lock()
	defer c.mu.Unlock()
	if c.closed {
		return nil
	}
	c.closed = true
	close(c.stop)
	return c.flush()
}

// IsClosed reports whether the claimer is closed.
func (c *NanoPayClaimer) IsClosed() bool {
	c.mu.Lock()
	defer c.mu.Unlock()
	return c.closed
}

// Amount returns the amount claimed so far.
func (c *NanoPayClaimer) Amount() *Amount {
	c.mu.Lock()
	defer c.mu.Unlock()
	return &Amount{c.amount}
}

// Recipient returns the recipient's wallet address.
func (c *NanoPayClaimer) Recipient() string { return c.recipient }
