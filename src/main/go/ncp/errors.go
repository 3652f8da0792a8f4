package ncp

// GenericError is an error that tells whether it is temporary and whether it is a timeout.
type GenericError struct {
	err       string
	temporary bool
	timeout   bool
}

// NewGenericError makes a GenericError.
func NewGenericError(err string, temporary, timeout bool) *GenericError {
	return &GenericError{err: err, temporary: temporary, timeout: timeout}
}

func (e *GenericError) Error() string   { return e.err }
func (e *GenericError) Temporary() bool { return e.temporary }
func (e *GenericError) Timeout() bool   { return e.timeout }

// The errors that sessions and connections return.
var (
	ErrSessionEstablished    = NewGenericError("session is already established", false, false)
	ErrSessionNotEstablished = NewGenericError("session not established yet", false, false)
	ErrReadDeadlineExceeded  = NewGenericError("read deadline exceeded", true, true)
	ErrWriteDeadlineExceeded = NewGenericError("write deadline exceeded", true, true)
	ErrBufferSizeTooSmall    = NewGenericError("read buffer size is less than data length in non-session mode", false, false)
	ErrDataSizeTooLarge      = NewGenericError("data size is greater than session mtu in non-session mode", false, false)
	ErrInvalidPacket         = NewGenericError("invalid packet", false, false)
	ErrRecvWindowFull        = NewGenericError("receive window full", false, false)
	ErrNotHandshake          = NewGenericError("first packet is not handshake packet", false, false)
	ErrSessionClosed         = NewGenericError("session closed", false, false)
	ErrConnClosed            = NewGenericError("connection closed", false, false)
	ErrConnNotFound          = NewGenericError("connection not found", false, false)
)
