package nkn

import (
	"braterel/transaction"
	"braterel/transaction/pb"
)

// nameRegistrationFee is what registering a name costs besides the fee, in units of
// 1/AmountUnit.
const nameRegistrationFee = 10 * AmountUnit

// The chain methods of a wallet need only its account and rpcConfig, so a client can answer
// them through &Wallet{account: account, rpc: clientConfig}.

// rpcConfig returns the RPC config the wallet's chain methods use.
func (w *Wallet) rpcConfig() RPCConfigInterface {
	if w.rpc != nil {
		return w.rpc
	}
	return w.config
}

// Balance returns the wallet's balance.
func (w *Wallet) Balance() (*Amount, error) { return w.BalanceByAddress(w.account.WalletAddress()) }

// BalanceByAddress returns the balance of a wallet address.
func (w *Wallet) BalanceByAddress(address string) (*Amount, error) {
	return GetBalance(address, w.rpcConfig())
}

// GetHeight returns the height of the latest block.
func (w *Wallet) GetHeight() (int32, error) { return GetHeight(w.rpcConfig()) }

// GetNonce returns the wallet's next nonce.
func (w *Wallet) GetNonce(txPool bool) (int64, error) {
	return w.GetNonceByAddress(w.account.WalletAddress(), txPool)
}

// GetNonceByAddress returns the next nonce of a wallet address.
func (w *Wallet) GetNonceByAddress(address string, txPool bool) (int64, error) {
	return GetNonce(address, txPool, w.rpcConfig())
}

// GetRegistrant returns the registrant of name.
func (w *Wallet) GetRegistrant(name string) (*Registrant, error) {
	return GetRegistrant(name, w.rpcConfig())
}

// GetSubscribers returns subscribers of topic, as the package's GetSubscribers.
func (w *Wallet) GetSubscribers(topic string, offset, limit int, meta, txPool bool, subscriberHashPrefix []byte) (*Subscribers, error) {
	return GetSubscribers(topic, offset, limit, meta, txPool, subscriberHashPrefix, w.rpcConfig())
}

// GetSubscribersCount returns the number of subscribers of topic.
func (w *Wallet) GetSubscribersCount(topic string, subscriberHashPrefix []byte) (int, error) {
	return GetSubscribersCount(topic, subscriberHashPrefix, w.rpcConfig())
}

// GetSubscription returns the subscription of subscriber to topic.
func (w *Wallet) GetSubscription(topic string, subscriber string) (*Subscription, error) {
	return GetSubscription(topic, subscriber, w.rpcConfig())
}

// SignTransaction signs txn with the wallet's key.
func (w *Wallet) SignTransaction(txn *transaction.Transaction) error {
	return txn.Sign(w.account.PrivKey())
}

// SendRawTransaction sends a signed transaction and returns its hash in hex.
func (w *Wallet) SendRawTransaction(txn *transaction.Transaction) (string, error) {
	return SendRawTransaction(txn, w.rpcConfig())
}

// send makes the transaction of payload, which pays amount besides the fee, with config's fee,
// attributes and nonce (the node's next nonce unless fixed); checks that the balance covers
// amount and fee; signs and sends it, and returns its hash in hex.
func (w *Wallet) send(payload *pb.Payload, amount int64, config *TransactionConfig) (string, error) {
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

// Transfer pays amount (decimal text) to a wallet address, or to the registrant of a name.
func (w *Wallet) Transfer(address, amount string, config *TransactionConfig) (string, error) {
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

// RegisterName registers name to the wallet for nameRegistrationFee.
func (w *Wallet) RegisterName(name string, config *TransactionConfig) (string, error) {
	return w.send(pb.NewRegisterName(name, nameRegistrationFee), nameRegistrationFee, config)
}

// DeleteName deletes the wallet's name.
func (w *Wallet) DeleteName(name string, config *TransactionConfig) (string, error) {
	return w.send(pb.NewDeleteName(name), 0, config)
}

// TransferName gives the wallet's name to the holder of recipientPubKey.
func (w *Wallet) TransferName(name string, recipientPubKey []byte, config *TransactionConfig) (string, error) {
	return w.send(pb.NewTransferName(name, recipientPubKey), 0, config)
}

// Subscribe subscribes identifier with the wallet's public key to topic for duration blocks.
func (w *Wallet) Subscribe(identifier, topic string, duration int, meta string, config *TransactionConfig) (string, error) {
	return w.send(pb.NewSubscribe(identifier, topic, uint32(duration), meta), 0, config)
}

// Unsubscribe ends the subscription of identifier with the wallet's public key to topic.
func (w *Wallet) Unsubscribe(identifier, topic string, config *TransactionConfig) (string, error) {
	return w.send(pb.NewUnsubscribe(identifier, topic), 0, config)
}
