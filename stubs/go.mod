module stubs

go 1.26.8

require github.com/gorilla/websocket v1.5.3

replace braterel => ../src/main/go

require golang.org/x/crypto v0.60.0

require golang.org/x/sys v0.50.0 // indirect
