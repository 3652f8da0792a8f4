// Package braterel holds helpers for mobile apps: picking the fastest seed RPC servers, replying
// through a multi-client, and dialers with the config's timeouts.
package braterel

import (
	"net"
	"time"

	"braterel/ixrator"
	"braterel/nkn"
)

// MeasureSeedRPCServer asks each seed RPC address of conf for the block height, each within
// timeoutSec seconds, and returns those that answered, fastest first. It fails if none answered.
func MeasureSeedRPCServer(conf *ixrator.StringArray, timeoutSec int32) (*ixrator.StringArray, error) {
	addrs := conf.Elems()
	type answer struct {
		addr string
		err  error
	}
	answers := make(chan answer, len(addrs))
	for _, addr := range addrs {
		go func() {
			_, err := nkn.GetHeight(&nkn.RPCConfig{SeedRPCServerAddr: ixrator.NewStringArray(addr), RPCTimeout: timeoutSec * 1000, RPCConcurrency: 1})
			answers <- answer{addr, err}
		}()
	}
	var fast []string
	var err error
	for range addrs {
		if a := <-answers; a.err != nil {
			err = a.err
		} else {
			fast = append(fast, a.addr)
		}
	}
	if len(fast) == 0 && err != nil {
		return nil, err
	}
	return ixrator.NewStringArray(fast...), nil
}

// Reply answers message through client with the text replyPayload, encrypted if encrypted, held
// up to maxHoldingSeconds for a receiver that is away.
func Reply(client *nkn.MultiClient, message *nkn.Message, replyPayload string, encrypted bool, maxHoldingSeconds int32) error {
	return nkn.ReplyWith(client, message, replyPayload, encrypted, maxHoldingSeconds)
}

// AddClientConfigWithDialContext makes config dial RPC connections within its RPCTimeout and
// websocket connections within its WsHandshakeTimeout.
func AddClientConfigWithDialContext(config *nkn.ClientConfig) {
	ms := func(n int32) time.Duration { return time.Duration(n) * time.Millisecond }
	config.HttpDialContext = (&net.Dialer{Timeout: ms(config.RPCTimeout)}).DialContext
	config.WsDialContext = (&net.Dialer{Timeout: ms(config.WsHandshakeTimeout)}).DialContext
}
