package nkn

import (
	"braterel/transaction"
	"braterel/transaction/pb"
)

// nameRegistrationFee is what registering a name costs besides the fee, in units of
// 1/AmountUnit.
const nameRegistrationFee = 10 * AmountUnit

// chain holds what Wallet, Client and MultiClient share: an account, and the chain methods,
// which ask the seed RPC servers of rpc.
type chain struct {
	account *Account
	rpc     RPCConfigInterface
}

// Account returns the account.
func (w *chain) Account() *Account { return w.account }

// PubKey returns the public key of the account.
func (w *chain) PubKey() []byte { return w.account.PubKey() }

// Seed returns the seed of the account.
func (w *chain) Seed() []byte { return w.account.Seed() }

// Balance returns the account's balance.
func (w *chain) Balance() (*Amount, error) { return w.BalanceByAddress(w.account.WalletAddress()) }

// BalanceByAddress returns the balance of a wallet address.
func (w *chain) BalanceByAddress(address string) (*Amount, error) {
	return GetBalance(address, w.rpc)
}

// GetHeight returns the height of the latest block.
func (w *chain) GetHeight() (int32, error) { return GetHeight(w.rpc) }

// GetNonce returns the account's next nonce.
func (w *chain) GetNonce(txPool bool) (int64, error) {
	return w.GetNonceByAddress(w.account.WalletAddress(), txPool)
}

// GetNonceByAddress returns the next nonce of a wallet address.
func (w *chain) GetNonceByAddress(address string, txPool bool) (int64, error) {
	return GetNonce(address, txPool, w.rpc)
}

// GetRegistrant returns the registrant of name.
func (w *chain) GetRegistrant(name string) (*Registrant, error) {
	return GetRegistrant(name, w.rpc)
}

// GetSubscribers returns subscribers of topic, as the package's GetSubscribers.
func (w *chain) GetSubscribers(topic string, offset, limit int, meta, txPool bool, subscriberHashPrefix []byte) (*Subscribers, error) {
	return GetSubscribers(topic, offset, limit, meta, txPool, subscriberHashPrefix, w.rpc)
}

// GetSubscribersCount returns the number of subscribers of topic.
func (w *chain) GetSubscribersCount(topic string, subscriberHashPrefix []byte) (int, error) {
	return GetSubscribersCount(topic, subscriberHashPrefix, w.rpc)
}

// GetSubscription returns the subscription of subscriber to topic.
func (w *chain) GetSubscription(topic string, subscriber string) (*Subscription, error) {
	return GetSubscription(topic, subscriber, w.rpc)
}

// SignTransaction signs txn with the account's key.
func (w *chain) SignTransaction(txn *transaction.Transaction) error {
	return txn.Sign(w.account.PrivKey())
}

// SendRawTransaction sends a signed transaction and returns its hash in hex.
func (w *chain) SendRawTransaction(txn *transaction.Transaction) (string, error) {
	return SendRawTransaction(txn, w.rpc)
}

// send makes the transaction of payload, which pays amount besides the fee, with config's fee,
// attributes and nonce (the node's next nonce unless fixed); checks that the balance covers
// amount and fee; signs and sends it, and returns its hash in hex.
func (w *chain) send(payload *pb.Payload, amount int64, config *TransactionConfig) (string, error) {
	config, _ = MergeTransactionConfig(config)
	fee, err := NewAmount(config.Fee)
	if err != nil {
		return "", err
	}
	balance, err := w.Balance()
	if err != nil {
		return "", err
	}
	if amount+fee.value > balance.value {
		return "", ErrInsufficientBalance
	}
	nonce := config.Nonce
	if !config.FixNonce {
		if nonce, err = w.GetNonce(true); err != nil {
			return "", err
		}
	}
	txn := transaction.New(payload, uint64(nonce), fee.value, append([]byte(nil), config.Attributes...))
	if err := w.SignTransaction(txn); err != nil {
		return "", err
	}
	return w.SendRawTransaction(txn)
}

// Transfer pays amount (decimal text) to a wallet address, or to the registrant of a name. A
// client's resolvers resolve the address first; a client address stands for its wallet address.
func (w *chain) Transfer(address, amount string, config *TransactionConfig) (string, error) {
	if cc, ok := w.rpc.(*ClientConfig); ok {
		var err error
		if address, err = resolveDest(address, cc); err != nil {
			return "", err
		}
		if wa, err := ClientAddrToWalletAddr(address); VerifyWalletAddress(address) != nil && err == nil {
			address = wa
		}
	}
	if VerifyWalletAddress(address) != nil {
		r, err := w.GetRegistrant(address)
		if err != nil {
			return "", err
		}
		if address, err = ClientAddrToWalletAddr(r.Registrant); err != nil {
			return "", ErrInvalidDestination
		}
	}
	a, err := NewAmount(amount)
	if err != nil {
		return "", err
	}
	return w.send(pb.NewTransferAsset(address, a.value), a.value, config)
}

// RegisterName registers name to the account for nameRegistrationFee.
func (w *chain) RegisterName(name string, config *TransactionConfig) (string, error) {
	return w.send(pb.NewRegisterName(name, nameRegistrationFee), nameRegistrationFee, config)
}

// DeleteName deletes the account's name.
func (w *chain) DeleteName(name string, config *TransactionConfig) (string, error) {
	return w.send(pb.NewDeleteName(name), 0, config)
}

// TransferName gives the account's name to the holder of recipientPubKey.
func (w *chain) TransferName(name string, recipientPubKey []byte, config *TransactionConfig) (string, error) {
	return w.send(pb.NewTransferName(name, recipientPubKey), 0, config)
}

// Subscribe subscribes identifier with the account's public key to topic for duration blocks.
func (w *chain) Subscribe(identifier, topic string, duration int, meta string, config *TransactionConfig) (string, error) {
	return w.send(pb.NewSubscribe(identifier, topic, uint32(duration), meta), 0, config)
}

// Unsubscribe ends the subscription of identifier with the account's public key to topic.
func (w *chain) Unsubscribe(identifier, topic string, config *TransactionConfig) (string, error) {
	return w.send(pb.NewUnsubscribe(identifier, topic), 0, config)
}
