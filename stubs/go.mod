module stubs

go 1.26.8

require github.com/gorilla/websocket v1.5.3

replace braterel => ../src/main/go
