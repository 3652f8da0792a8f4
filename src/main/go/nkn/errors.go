package nkn

import (
	"errors"

	"braterel/ncp"
)

// The errors that the package returns.
var (
	ErrAddrNotAllowed       = errors.New("address not allowed")
	ErrClosed               = ncp.NewGenericError("closed", false, false)
	ErrConnectFailed        = errors.New("connect failed")
	ErrCreateClientFailed   = errors.New("failed to create client")
	ErrDecryptFailed        = errors.New("decrypt message failed")
	ErrExpiredNanoPay       = errors.New("nanopay expired")
	ErrExpiredNanoPayTxn    = errors.New("nanopay transaction expired")
	ErrInsufficientBalance  = errors.New("insufficient balance")
	ErrInvalidAmount        = errors.New("invalid amount")
	ErrInvalidDestination   = errors.New("invalid destination")
	ErrInvalidPayloadType   = errors.New("invalid payload type")
	ErrInvalidPubkey        = errors.New("invalid public key")
	ErrInvalidPubkeyOrName  = errors.New("invalid public key or name")
	ErrInvalidPubkeySize    = errors.New("invalid public key size")
	ErrInvalidResolver      = errors.New("invalid resolver")
	ErrInvalidWalletVersion = errors.New("invalid wallet version")
	ErrKeyNotInMap          = errors.New("key not in map")
	ErrMessageOversize      = errors.New("message oversize")
	ErrNanoPayClosed        = errors.New("nanopay closed")
	ErrNilClient            = errors.New("client is nil")
	ErrNilWebsocketConn     = errors.New("websocket connection is nil")
	ErrNoDestination        = errors.New("no destination")
	ErrNotNanoPay           = errors.New("not a nanopay transaction")
	ErrResolveLimit         = errors.New("resolve depth limit reached")
	ErrUnencryptedMessage   = errors.New("message is unencrypted")
	ErrWrongPassword        = errors.New("wrong password")
	ErrWrongRecipient       = errors.New("wrong nanopay recipient")
)
