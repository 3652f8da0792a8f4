module stubs

go 1.26.8

require (
	braterel v0.0.0
	github.com/gorilla/websocket v1.5.3
	golang.org/x/crypto v0.60.0
)

require (
	filippo.io/edwards25519 v1.2.0 // indirect
	github.com/mr-tron/base58 v1.2.0 // indirect
	golang.org/x/sys v0.50.0 // indirect
	google.golang.org/protobuf v1.36.12 // indirect
)

replace braterel => ../src/main/go
