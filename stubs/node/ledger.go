package main

import (
	"bytes"
	"crypto/sha256"
	"encoding/hex"
	"encoding/json"
	"fmt"
	"sort"
	"strconv"
	"sync"
	"time"

	"braterel/nkn"
	"braterel/transaction"
	"braterel/transaction/pb"
)

// nameDuration is how many blocks a registered name lasts.
const nameDuration = 1000000

// The codes of the errors the ledger answers.
const (
	codeInvalidTx = 40001 + iota
	codeSignature
	codeNonce
	codeBalance
	codeName
	codeExpired
)

type expiring struct {
	Registrant string `json:"registrant,omitempty"`
	Meta       string `json:"meta,omitempty"`
	ExpiresAt  int32  `json:"expiresAt"`
}

// ledger is the chain's state: amounts are in units of 10^-8, addresses are wallet addresses.
type ledger struct {
	mu       sync.Mutex
	height   int32
	balances map[string]int64
	nonces   map[string]uint64
	names    map[string]*expiring            // name -> registrant (public key hex)
	topics   map[string]map[string]*expiring // topic -> subscriber -> meta
	paid     map[string]int64                // nano pay channel -> amount moved so far
}

func newLedger() *ledger {
	return &ledger{height: 1, balances: map[string]int64{}, nonces: map[string]uint64{},
		names: map[string]*expiring{}, topics: map[string]map[string]*expiring{}, paid: map[string]int64{}}
}

// credit adds amount (decimal text) to the balance of a wallet address.
func (l *ledger) credit(address, amount string) error {
	a, err := nkn.NewAmount(amount)
	if err != nil {
		return err
	}
	l.balances[address] += a.GetData()
	return nkn.VerifyWalletAddress(address)
}

// live returns e if it has not expired, else an empty entry.
func (l *ledger) live(e *expiring) *expiring {
	if e != nil && e.ExpiresAt > l.height {
		return e
	}
	return &expiring{}
}

// registrant returns the public key hex that holds name, or "".
func (l *ledger) registrant(name string) string { return l.live(l.names[name]).Registrant }

// subscribers returns the live subscribers of topic whose sha256 starts with the hex prefix,
// sorted.
func (l *ledger) subscribers(topic, prefix string) []string {
	p, _ := hex.DecodeString(prefix)
	var subs []string
	for s, e := range l.topics[topic] {
		if h := sha256.Sum256([]byte(s)); e.ExpiresAt > l.height && bytes.HasPrefix(h[:], p) {
			subs = append(subs, s)
		}
	}
	sort.Strings(subs)
	return subs
}

func fail(code int, format string, args ...any) error {
	return &rpcError{Code: code, Message: fmt.Sprintf(format, args...)}
}

// apply checks a marshalled transaction against the ledger, applies it and returns its hash.
// The caller holds the lock.
func (l *ledger) apply(raw []byte) (string, error) {
	var t transaction.Transaction
	if err := t.Unmarshal(raw); err != nil {
		return "", fail(codeInvalidTx, "invalid transaction: %v", err)
	}
	if err := t.VerifySignature(); err != nil {
		return "", fail(codeSignature, "signature does not verify: %v", err)
	}
	u, pubKey := t.UnsignedTx, hex.EncodeToString(t.Program.PublicKey)
	from, _ := nkn.PubKeyToWalletAddr(t.Program.PublicKey)
	body, _ := u.Payload.Body()
	_, nanoPay := body.(*pb.NanoPay) // takes no nonce: only a channel's newest total counts
	if next := l.nonces[from]; !nanoPay && u.Nonce != next {
		return "", fail(codeNonce, "wrong nonce %d, expected %d", u.Nonce, next)
	}
	var pay int64     // what the sender pays besides the fee
	var to string     // who gets pay, if anyone
	var effect func() // the change besides balances, nonce and height
	var name string   // a name the sender must hold
	subscriber := func(identifier string) string {
		if identifier == "" {
			return pubKey
		}
		return identifier + "." + pubKey
	}
	switch b := body.(type) {
	case *pb.TransferAsset:
		pay, to = b.Amount, b.Recipient
	case *pb.RegisterName:
		if r := l.registrant(b.Name); r != "" && r != pubKey {
			return "", fail(codeName, "name %q is registered by another", b.Name)
		}
		pay = b.RegistrationFee
		effect = func() { l.names[b.Name] = &expiring{Registrant: pubKey, ExpiresAt: l.height + nameDuration} }
	case *pb.DeleteName:
		name, effect = b.Name, func() { delete(l.names, b.Name) }
	case *pb.TransferName:
		name, effect = b.Name, func() { l.names[b.Name].Registrant = hex.EncodeToString(b.Recipient) }
	case *pb.Subscribe:
		effect = func() {
			if l.topics[b.Topic] == nil {
				l.topics[b.Topic] = map[string]*expiring{}
			}
			l.topics[b.Topic][subscriber(b.Identifier)] = &expiring{Meta: b.Meta, ExpiresAt: l.height + int32(b.Duration)}
		}
	case *pb.Unsubscribe:
		effect = func() { delete(l.topics[b.Topic], subscriber(b.Identifier)) }
	case *pb.NanoPay:
		if h := uint32(l.height); h > b.TxnExpiration || h > b.NanoPayExpiration {
			return "", fail(codeExpired, "nano pay expired")
		}
		channel := from + " " + b.Recipient + " " + strconv.FormatUint(b.ID, 10)
		if pay, to = b.Amount-l.paid[channel], b.Recipient; pay <= 0 {
			return "", fail(codeInvalidTx, "nano pay moves nothing")
		}
		effect = func() { l.paid[channel] = b.Amount }
	}
	if name != "" && l.registrant(name) != pubKey {
		return "", fail(codeName, "name %q is not the sender's", name)
	}
	if pay < 0 || u.Fee < 0 {
		return "", fail(codeBalance, "negative amount")
	}
	if pay+u.Fee > l.balances[from] {
		return "", fail(codeBalance, "insufficient balance")
	}
	l.balances[from] -= pay + u.Fee
	if to != "" {
		l.balances[to] += pay
	}
	if !nanoPay {
		l.nonces[from]++
	}
	l.height++
	if effect != nil {
		effect()
	}
	return hex.EncodeToString(t.Hash()), nil
}

// params holds the parameters of every method.
type params struct {
	Address, Name, Topic, Subscriber, SubscriberHashPrefix, Tx string
	Offset, Limit                                              int
	Meta                                                       bool
}

// query makes a method of f, called with the parameters and the ledger locked.
func query(f func(n *node, p *params) (any, error)) func(*node, json.RawMessage) (any, error) {
	return func(n *node, raw json.RawMessage) (any, error) {
		var p params
		if err := json.Unmarshal(raw, &p); len(raw) > 0 && err != nil {
			return nil, fail(-32602, "invalid params: %v", err)
		}
		n.ledger.mu.Lock()
		defer n.ledger.mu.Unlock()
		return f(n, &p)
	}
}

var start = time.Now()

func init() {
	methods["getbalancebyaddr"] = query(func(n *node, p *params) (any, error) {
		return map[string]int64{"amount": n.balances[p.Address]}, nil
	})
	methods["getnoncebyaddr"] = query(func(n *node, p *params) (any, error) {
		nonce := n.nonces[p.Address]
		return map[string]uint64{"nonce": nonce, "nonceInTxPool": nonce}, nil
	})
	methods["getlatestblockheight"] = query(func(n *node, p *params) (any, error) { return n.height, nil })
	methods["getregistrant"] = query(func(n *node, p *params) (any, error) { return n.live(n.names[p.Name]), nil })
	methods["getsubscription"] = query(func(n *node, p *params) (any, error) {
		return n.live(n.topics[p.Topic][p.Subscriber]), nil
	})
	methods["getsubscriberscount"] = query(func(n *node, p *params) (any, error) {
		return len(n.subscribers(p.Topic, p.SubscriberHashPrefix)), nil
	})
	methods["getsubscribers"] = query(func(n *node, p *params) (any, error) {
		subs := n.subscribers(p.Topic, p.SubscriberHashPrefix)
		subs = subs[min(max(p.Offset, 0), len(subs)):]
		m := map[string]string{}
		for _, s := range subs[:min(max(p.Limit, 0), len(subs))] {
			if m[s] = ""; p.Meta {
				m[s] = n.topics[p.Topic][s].Meta
			}
		}
		return map[string]any{"subscribers": m, "subscribersInTxPool": map[string]string{}}, nil
	})
	methods["getnodestate"] = query(func(n *node, p *params) (any, error) {
		return map[string]any{"addr": n.addr, "currTimeStamp": time.Now().Unix(), "height": n.height, "id": n.id,
			"publicKey": n.pubKey, "syncState": "PERSIST_FINISHED", "uptime": int64(time.Since(start).Seconds()),
			"version": "stand-in"}, nil
	})
	methods["sendrawtransaction"] = query(func(n *node, p *params) (any, error) {
		raw, err := hex.DecodeString(p.Tx)
		if err != nil {
			return nil, fail(codeInvalidTx, "invalid transaction hex")
		}
		return n.apply(raw)
	})
}
