// Package pb is the data model of package transaction: protobuf messages, encoded by hand with
// protowire. Field i of a message's fields list has field number i+1; zero values are left out.
// gobind does not bind this package.
package pb

import (
	"errors"
	"fmt"

	"google.golang.org/protobuf/encoding/protowire"
)

// Message is a message of this package: Transaction, UnsignedTx, Payload, Program or a body.
type Message interface{ fields() []any }

// Transaction is the wire form of a signed transaction.
type Transaction struct {
	UnsignedTx *UnsignedTx
	Program    *Program
}

// UnsignedTx is the signed part of a transaction. Amounts are in units of 10^-8.
type UnsignedTx struct {
	Payload    *Payload
	Nonce      uint64
	Fee        int64
	Attributes []byte
}

// Payload is the marshalled body of the kind Type.
type Payload struct {
	Type PayloadType
	Data []byte
}

// Program holds the signer (the sender) and its Ed25519 signature of the UnsignedTx.
type Program struct {
	PublicKey []byte
	Signature []byte
}

// PayloadType is the kind of a payload.
type PayloadType uint32

// The payload kinds.
const (
	TransferAssetType PayloadType = iota
	RegisterNameType
	DeleteNameType
	TransferNameType
	SubscribeType
	UnsubscribeType
	NanoPayType
)

// The payload bodies. Recipients of assets are wallet addresses; of names, public keys.
type (
	TransferAsset struct {
		Recipient string `json:"recipient"`
		Amount    int64  `json:"amount"`
	}
	RegisterName struct {
		Name            string `json:"name"`
		RegistrationFee int64  `json:"registrationFee"`
	}
	DeleteName struct {
		Name string `json:"name"`
	}
	TransferName struct {
		Name      string `json:"name"`
		Recipient []byte `json:"recipient"`
	}
	Subscribe struct {
		Identifier string `json:"identifier"`
		Topic      string `json:"topic"`
		Duration   uint32 `json:"duration"`
		Meta       string `json:"meta"`
	}
	Unsubscribe struct {
		Identifier string `json:"identifier"`
		Topic      string `json:"topic"`
	}
	// NanoPay pays Amount in all (the running total) of channel ID to Recipient.
	NanoPay struct {
		Recipient         string `json:"recipient"`
		ID                uint64 `json:"id"`
		Amount            int64  `json:"amount"`
		TxnExpiration     uint32 `json:"txnExpiration"`
		NanoPayExpiration uint32 `json:"nanoPayExpiration"`
	}
)

func (m *Transaction) fields() []any   { return []any{&m.UnsignedTx, &m.Program} }
func (m *UnsignedTx) fields() []any    { return []any{&m.Payload, &m.Nonce, &m.Fee, &m.Attributes} }
func (m *Payload) fields() []any       { return []any{&m.Type, &m.Data} }
func (m *Program) fields() []any       { return []any{&m.PublicKey, &m.Signature} }
func (m *TransferAsset) fields() []any { return []any{&m.Recipient, &m.Amount} }
func (m *RegisterName) fields() []any  { return []any{&m.Name, &m.RegistrationFee} }
func (m *DeleteName) fields() []any    { return []any{&m.Name} }
func (m *TransferName) fields() []any  { return []any{&m.Name, &m.Recipient} }
func (m *Subscribe) fields() []any {
	return []any{&m.Identifier, &m.Topic, &m.Duration, &m.Meta}
}
func (m *Unsubscribe) fields() []any { return []any{&m.Identifier, &m.Topic} }
func (m *NanoPay) fields() []any {
	return []any{&m.Recipient, &m.ID, &m.Amount, &m.TxnExpiration, &m.NanoPayExpiration}
}

// kinds holds each payload type's name and a new body, indexed by type.
var kinds = [...]struct {
	name string
	body func() Message
}{
	{"TransferAsset", func() Message { return new(TransferAsset) }},
	{"RegisterName", func() Message { return new(RegisterName) }},
	{"DeleteName", func() Message { return new(DeleteName) }},
	{"TransferName", func() Message { return new(TransferName) }},
	{"Subscribe", func() Message { return new(Subscribe) }},
	{"Unsubscribe", func() Message { return new(Unsubscribe) }},
	{"NanoPay", func() Message { return new(NanoPay) }},
}

func (t PayloadType) String() string {
	if int(t) < len(kinds) {
		return kinds[t].name
	}
	return fmt.Sprintf("PayloadType(%d)", uint32(t))
}

// Body returns the typed body of p (*TransferAsset, *RegisterName, ...).
func (p *Payload) Body() (any, error) {
	if p == nil {
		return nil, errors.New("pb: no payload")
	}
	if int(p.Type) >= len(kinds) {
		return nil, fmt.Errorf("pb: unknown payload type %d", uint32(p.Type))
	}
	m := kinds[p.Type].body()
	return m, Unmarshal(p.Data, m)
}

func newPayload(t PayloadType, body Message) *Payload {
	return &Payload{Type: t, Data: Marshal(body)}
}

// NewTransferAsset pays amount to the wallet address recipient.
func NewTransferAsset(recipient string, amount int64) *Payload {
	return newPayload(TransferAssetType, &TransferAsset{recipient, amount})
}

// NewRegisterName registers name to the sender for registrationFee.
func NewRegisterName(name string, registrationFee int64) *Payload {
	return newPayload(RegisterNameType, &RegisterName{name, registrationFee})
}

// NewDeleteName deletes the sender's name.
func NewDeleteName(name string) *Payload {
	return newPayload(DeleteNameType, &DeleteName{name})
}

// NewTransferName gives the sender's name to the public key recipient.
func NewTransferName(name string, recipient []byte) *Payload {
	return newPayload(TransferNameType, &TransferName{name, recipient})
}

// NewSubscribe subscribes identifier (with the sender's public key) to topic for duration blocks.
func NewSubscribe(identifier, topic string, duration uint32, meta string) *Payload {
	return newPayload(SubscribeType, &Subscribe{identifier, topic, duration, meta})
}

// NewUnsubscribe ends a subscription of identifier to topic.
func NewUnsubscribe(identifier, topic string) *Payload {
	return newPayload(UnsubscribeType, &Unsubscribe{identifier, topic})
}

// NewNanoPay pays the running total amount of channel id to the wallet address recipient.
func NewNanoPay(recipient string, id uint64, amount int64, txnExpiration, nanoPayExpiration uint32) *Payload {
	return newPayload(NanoPayType, &NanoPay{recipient, id, amount, txnExpiration, nanoPayExpiration})
}

// Marshal returns the protobuf encoding of m.
func Marshal(m Message) []byte {
	var b []byte
	for i, f := range m.fields() {
		n := protowire.Number(i + 1)
		var v uint64
		var data []byte
		var sub Message
		switch p := f.(type) {
		case *uint64:
			v = *p
		case *int64:
			v = uint64(*p)
		case *uint32:
			v = uint64(*p)
		case *PayloadType:
			v = uint64(*p)
		case *string:
			data = []byte(*p)
		case *[]byte:
			data = *p
		case **Payload:
			if *p != nil {
				sub = *p
			}
		case **UnsignedTx:
			if *p != nil {
				sub = *p
			}
		case **Program:
			if *p != nil {
				sub = *p
			}
		}
		switch {
		case sub != nil:
			b = protowire.AppendBytes(protowire.AppendTag(b, n, protowire.BytesType), Marshal(sub))
		case len(data) > 0:
			b = protowire.AppendBytes(protowire.AppendTag(b, n, protowire.BytesType), data)
		case v != 0:
			b = protowire.AppendVarint(protowire.AppendTag(b, n, protowire.VarintType), v)
		}
	}
	return b
}

// Unmarshal decodes b into m, which should be zero: fields absent from b are left as they are.
// Unknown fields, wrong wire types and malformed or truncated input are errors.
func Unmarshal(b []byte, m Message) error {
	fs := m.fields()
	for len(b) > 0 {
		num, typ, n := protowire.ConsumeTag(b)
		if n < 0 {
			return protowire.ParseError(n)
		}
		b = b[n:]
		if num > protowire.Number(len(fs)) {
			return fmt.Errorf("pb: unknown field %d", num)
		}
		f := fs[num-1]
		want := protowire.VarintType
		switch f.(type) {
		case *string, *[]byte, **Payload, **UnsignedTx, **Program:
			want = protowire.BytesType
		}
		if typ != want {
			return fmt.Errorf("pb: field %d has wire type %d, want %d", num, typ, want)
		}
		var v uint64
		var data []byte
		if typ == protowire.VarintType {
			v, n = protowire.ConsumeVarint(b)
		} else {
			data, n = protowire.ConsumeBytes(b)
		}
		if n < 0 {
			return protowire.ParseError(n)
		}
		b = b[n:]
		var err error
		switch p := f.(type) {
		case *uint64:
			*p = v
		case *int64:
			*p = int64(v)
		case *uint32:
			*p = uint32(v)
		case *PayloadType:
			*p = PayloadType(v)
		case *string:
			*p = string(data)
		case *[]byte:
			*p = append([]byte(nil), data...) // b may be JNI memory
		case **Payload:
			*p = new(Payload)
			err = Unmarshal(data, *p)
		case **UnsignedTx:
			*p = new(UnsignedTx)
			err = Unmarshal(data, *p)
		case **Program:
			*p = new(Program)
			err = Unmarshal(data, *p)
		}
		if err != nil {
			return err
		}
	}
	return nil
}
