// Command node stands in for a node of the network, for the tests and the README example: one
// program that answers the chain's JSON-RPC over HTTP and relays client messages over
// websocket, on one address, holding its ledger in memory. The wire format is the project's
// own (see rpc.go, chain.go and relay.go in src/main/go/nkn for the client side).
//
//	node -addr 127.0.0.1:0 -balance ADDRESS=AMOUNT ...
//
// It prints the address it listens on as its first line. The JSON-RPC 2.0 methods (POST, params
// an object; amounts are integers in units of 10^-8, byte strings hex):
//
//	getbalancebyaddr {address} -> {amount}
//	getnoncebyaddr {address} -> {nonce, nonceInTxPool}
//	getlatestblockheight -> height
//	getregistrant {name} -> {registrant: pubkey, expiresAt}
//	getsubscribers {topic, offset, limit, meta, txPool, subscriberHashPrefix}
//	    -> {subscribers: {subscriber: meta}, subscribersInTxPool: {}}
//	getsubscriberscount {topic, subscriberHashPrefix} -> count
//	getsubscription {topic, subscriber} -> {meta, expiresAt}
//	getnodestate -> {addr, height, id, publicKey, ...}
//	getwsaddr, getwssaddr {address} -> {addr, rpcAddr, pubkey, id}
//	sendrawtransaction {tx: marshalled transaction} -> transaction hash
//
// A subscriber is "identifier.pubkey" (or the bare pubkey); subscriberHashPrefix keeps those
// whose sha256 starts with it. Errors come as {code, message}.
package main

import (
	"crypto/ed25519"
	"crypto/sha256"
	"encoding/hex"
	"encoding/json"
	"flag"
	"fmt"
	"log"
	"net"
	"net/http"
	"strings"

	"github.com/gorilla/websocket"
)

// rpcError is an error answered with a code.
type rpcError struct {
	Code    int    `json:"code"`
	Message string `json:"message"`
}

func (e *rpcError) Error() string { return e.Message }

// methods are the JSON-RPC methods the node answers.
var methods = map[string]func(n *node, params json.RawMessage) (interface{}, error){}

type node struct {
	addr, pubKey, id string
	*ledger
	*relay
}

func main() {
	addr := flag.String("addr", "127.0.0.1:0", "address to listen on")
	l := newLedger()
	flag.Func("balance", "starting balance of a wallet address, as ADDRESS=AMOUNT (repeatable)", func(s string) error {
		address, amount, _ := strings.Cut(s, "=")
		return l.credit(address, amount)
	})
	flag.Parse()
	ln, err := net.Listen("tcp", *addr)
	if err != nil {
		log.Fatal(err)
	}
	pub, _, _ := ed25519.GenerateKey(nil)
	id := sha256.Sum256(pub)
	n := &node{addr: ln.Addr().String(), pubKey: hex.EncodeToString(pub), id: hex.EncodeToString(id[:]),
		ledger: l, relay: newRelay()}
	fmt.Println(n.addr)
	log.Fatal(http.Serve(ln, n))
}

func (n *node) ServeHTTP(w http.ResponseWriter, r *http.Request) {
	if websocket.IsWebSocketUpgrade(r) {
		n.serveWebsocket(w, r)
		return
	}
	var req struct {
		ID     json.RawMessage `json:"id"`
		Method string          `json:"method"`
		Params json.RawMessage `json:"params"`
	}
	resp := map[string]interface{}{"jsonrpc": "2.0"}
	if err := json.NewDecoder(r.Body).Decode(&req); err != nil {
		resp["error"] = &rpcError{Code: -32700, Message: err.Error()}
	} else if method, ok := methods[req.Method]; !ok {
		resp["error"] = &rpcError{Code: -32601, Message: "method not found: " + req.Method}
	} else if result, err := method(n, req.Params); err != nil {
		if _, ok := err.(*rpcError); !ok {
			err = &rpcError{Code: -32000, Message: err.Error()}
		}
		resp["error"] = err
	} else {
		resp["result"] = result
	}
	resp["id"] = req.ID
	w.Header().Set("Content-Type", "application/json")
	json.NewEncoder(w).Encode(resp)
}
