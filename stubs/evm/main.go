// Command evm stands in for an EVM chain's JSON-RPC server: it answers eth_call of the name
// resolver contract's addressOf(string) from a table of names given at start. It prints its
// listen address as its first line.
//
//	evm -addr 127.0.0.1:0 -contract 0x... -name alice=addr1 -name bob=addr2
package main

import (
	"bytes"
	"encoding/binary"
	"encoding/hex"
	"encoding/json"
	"errors"
	"flag"
	"fmt"
	"log"
	"net"
	"net/http"
	"strings"

	"golang.org/x/crypto/sha3"
)

func main() {
	addr := flag.String("addr", "127.0.0.1:0", "listen address")
	contract := flag.String("contract", "", "address of the resolver contract")
	names := map[string]string{}
	flag.Func("name", "name=address, repeatable", func(s string) error {
		k, v, ok := strings.Cut(s, "=")
		if !ok {
			return errors.New("want name=address")
		}
		names[k] = v
		return nil
	})
	flag.Parse()
	h := sha3.NewLegacyKeccak256()
	h.Write([]byte("addressOf(string)"))
	selector := h.Sum(nil)[:4]

	ln, err := net.Listen("tcp", *addr)
	if err != nil {
		log.Fatal(err)
	}
	fmt.Println(ln.Addr())
	log.Fatal(http.Serve(ln, http.HandlerFunc(func(w http.ResponseWriter, r *http.Request) {
		var req struct {
			ID     json.RawMessage
			Method string
			Params []json.RawMessage
		}
		var call struct{ To, Data string }
		reply := map[string]any{"jsonrpc": "2.0"}
		err := json.NewDecoder(r.Body).Decode(&req)
		if err == nil && (req.Method != "eth_call" || len(req.Params) == 0) {
			err = errors.New("only eth_call is served")
		}
		if err == nil {
			err = json.Unmarshal(req.Params[0], &call)
		}
		if err == nil && !strings.EqualFold(call.To, *contract) {
			err = errors.New("no contract at " + call.To)
		}
		var data []byte
		if err == nil {
			data, err = hex.DecodeString(strings.TrimPrefix(call.Data, "0x"))
		}
		if err == nil && (len(data) < 68 || !bytes.Equal(data[:4], selector) ||
			binary.BigEndian.Uint64(data[28:36]) != 32 || binary.BigEndian.Uint64(data[60:68]) > uint64(len(data)-68)) {
			err = errors.New("call data is not addressOf(string)")
		}
		reply["id"] = req.ID
		if err != nil {
			reply["error"] = map[string]any{"code": -32602, "message": err.Error()}
		} else {
			a := names[string(data[68:68+binary.BigEndian.Uint64(data[60:68])])]
			out := make([]byte, 64+(len(a)+31)/32*32)
			out[31] = 32
			binary.BigEndian.PutUint64(out[56:], uint64(len(a)))
			copy(out[64:], a)
			reply["result"] = "0x" + hex.EncodeToString(out)
		}
		json.NewEncoder(w).Encode(reply)
	})))
}
