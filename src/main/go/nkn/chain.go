package nkn

import (
	"encoding/hex"

	"braterel/ixrator"
	"braterel/transaction"
)

// The chain's queries, each a JSON-RPC call to the seed RPC servers of an RPCConfigInterface.
// Amounts travel as integers in units of 1/AmountUnit, byte strings as hex.

// GetBalance returns the balance of a wallet address.
func GetBalance(address string, config RPCConfigInterface) (*Amount, error) {
	var r struct{ Amount int64 }
	err := rpcCall(config, "getbalancebyaddr", map[string]interface{}{"address": address}, &r)
	return &Amount{r.Amount}, err
}

// GetHeight returns the height of the latest block.
func GetHeight(config RPCConfigInterface) (int32, error) {
	var height int32
	err := rpcCall(config, "getlatestblockheight", nil, &height)
	return height, err
}

// GetNonce returns the next nonce of a wallet address, counting the transaction pool if txPool.
func GetNonce(address string, txPool bool, config RPCConfigInterface) (int64, error) {
	var r struct{ Nonce, NonceInTxPool int64 }
	err := rpcCall(config, "getnoncebyaddr", map[string]interface{}{"address": address}, &r)
	if txPool {
		return max(r.Nonce, r.NonceInTxPool), err
	}
	return r.Nonce, err
}

// GetNodeState returns the state of the node that answers.
func GetNodeState(config RPCConfigInterface) (*NodeState, error) {
	state := &NodeState{}
	return state, rpcCall(config, "getnodestate", nil, state)
}

// GetRegistrant returns the public key (hex) that holds name, empty if none, and its expiry.
func GetRegistrant(name string, config RPCConfigInterface) (*Registrant, error) {
	r := &Registrant{}
	return r, rpcCall(config, "getregistrant", map[string]interface{}{"name": name}, r)
}

// GetSubscribers returns up to limit subscribers of topic from offset on, with their meta if
// meta, and those in the transaction pool if txPool; only those whose SHA-256 starts with
// subscriberHashPrefix.
func GetSubscribers(topic string, offset, limit int, meta, txPool bool, subscriberHashPrefix []byte, config RPCConfigInterface) (*Subscribers, error) {
	var r struct{ Subscribers, SubscribersInTxPool map[string]string }
	err := rpcCall(config, "getsubscribers", map[string]interface{}{"topic": topic, "offset": offset, "limit": limit,
		"meta": meta, "txPool": txPool, "subscriberHashPrefix": hex.EncodeToString(subscriberHashPrefix)}, &r)
	if err != nil {
		return nil, err
	}
	return &Subscribers{ixrator.NewStringMap(r.Subscribers), ixrator.NewStringMap(r.SubscribersInTxPool)}, nil
}

// GetSubscribersCount returns the number of subscribers of topic whose SHA-256 starts with
// subscriberHashPrefix.
func GetSubscribersCount(topic string, subscriberHashPrefix []byte, config RPCConfigInterface) (int, error) {
	var n int
	err := rpcCall(config, "getsubscriberscount", map[string]interface{}{"topic": topic,
		"subscriberHashPrefix": hex.EncodeToString(subscriberHashPrefix)}, &n)
	return n, err
}

// GetSubscription returns the subscription of subscriber ("identifier.pubkeyhex") to topic.
func GetSubscription(topic string, subscriber string, config RPCConfigInterface) (*Subscription, error) {
	s := &Subscription{}
	return s, rpcCall(config, "getsubscription", map[string]interface{}{"topic": topic, "subscriber": subscriber}, s)
}

// GetWsAddr returns the node that serves the client address over websocket.
func GetWsAddr(clientAddr string, config RPCConfigInterface) (*Node, error) {
	node := &Node{}
	return node, rpcCall(config, "getwsaddr", map[string]interface{}{"address": clientAddr}, node)
}

// GetWssAddr returns the node that serves the client address over secure websocket.
func GetWssAddr(clientAddr string, config RPCConfigInterface) (*Node, error) {
	node := &Node{}
	return node, rpcCall(config, "getwssaddr", map[string]interface{}{"address": clientAddr}, node)
}

// SendRawTransaction sends a signed transaction and returns its hash in hex.
func SendRawTransaction(txn *transaction.Transaction, config RPCConfigInterface) (string, error) {
	b, err := txn.Marshal()
	if err != nil {
		return "", err
	}
	var hash string
	return hash, rpcCall(config, "sendrawtransaction", map[string]interface{}{"tx": hex.EncodeToString(b)}, &hash)
}
