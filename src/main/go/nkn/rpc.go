package nkn

import (
	"bytes"
	"context"
	"encoding/json"
	"errors"
	"math/rand"
	"net/http"
	"strings"
	"time"
)

// errorWithCode is an error that a node answered with a code.
type errorWithCode struct {
	code int32
	msg  string
}

func (e *errorWithCode) Error() string { return e.msg }
func (e *errorWithCode) Code() int32   { return e.code }

// httpClient returns the client for RPC calls, dialling with the config's dialer if it has one;
// that client's transport is made for one call, so it keeps no connection open.
func httpClient(conf RPCConfigInterface) *http.Client {
	if cc, ok := conf.(*ClientConfig); ok && cc.HttpDialContext != nil {
		return &http.Client{Transport: &http.Transport{DialContext: cc.HttpDialContext, DisableKeepAlives: true}}
	}
	return http.DefaultClient
}

// rpcCall calls method on the seed RPC servers of conf, RPCGetConcurrency of them at a time,
// each within RPCGetRPCTimeout ms, and decodes the first answer into result.
func rpcCall(conf RPCConfigInterface, method string, params map[string]interface{}, result interface{}) error {
	addrs := append([]string(nil), conf.RPCGetSeedRPCServerAddr().Elems()...)
	if len(addrs) == 0 {
		return errors.New("no seed RPC server address")
	}
	rand.Shuffle(len(addrs), func(i, j int) { addrs[i], addrs[j] = addrs[j], addrs[i] })
	body, err := json.Marshal(map[string]interface{}{"jsonrpc": "2.0", "id": "1", "method": method, "params": params})
	if err != nil {
		return err
	}
	ctx, cancel := context.WithCancel(context.Background())
	defer cancel()
	client := httpClient(conf)
	timeout := time.Duration(conf.RPCGetRPCTimeout()) * time.Millisecond
	type answer struct {
		raw json.RawMessage
		err error
	}
	answers := make(chan answer, len(addrs))
	slots := make(chan struct{}, max(1, int(conf.RPCGetConcurrency())))
	go func() {
		for _, addr := range addrs {
			select {
			case slots <- struct{}{}:
			case <-ctx.Done():
				return
			}
			go func(addr string) {
				defer func() { <-slots }()
				raw, err := post(ctx, client, addr, body, timeout)
				answers <- answer{raw, err}
			}(addr)
		}
	}()
	for range addrs {
		a := <-answers
		if err = a.err; err == nil {
			if result == nil {
				return nil
			}
			return json.Unmarshal(a.raw, result)
		}
		if _, ok := err.(ErrorWithCode); ok {
			return err // the node answered; another one would answer the same
		}
	}
	return err
}

func post(ctx context.Context, client *http.Client, addr string, body []byte, timeout time.Duration) (json.RawMessage, error) {
	if !strings.Contains(addr, "://") {
		addr = "http://" + addr
	}
	if timeout > 0 {
		var cancel context.CancelFunc
		ctx, cancel = context.WithTimeout(ctx, timeout)
		defer cancel()
	}
	req, err := http.NewRequestWithContext(ctx, http.MethodPost, addr, bytes.NewReader(body))
	if err != nil {
		return nil, err
	}
	req.Header.Set("Content-Type", "application/json")
	resp, err := client.Do(req)
	if err != nil {
		return nil, err
	}
	defer resp.Body.Close()
	var r struct {
		Result json.RawMessage `json:"result"`
		Error  *struct {
			Code    int32  `json:"code"`
			Message string `json:"message"`
		} `json:"error"`
	}
	if err := json.NewDecoder(resp.Body).Decode(&r); err != nil {
		return nil, err
	}
	if r.Error != nil {
		return nil, &errorWithCode{r.Error.Code, r.Error.Message}
	}
	return r.Result, nil
}
