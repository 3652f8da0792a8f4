// Package ncp carries reliable, ordered sessions over several unreliable message connections.
package ncp

// MinSequenceID is the sequence ID of the first data packet of a session.
const MinSequenceID = 1

// Config is the configuration of a session. Durations are in milliseconds and sizes in bytes.
type Config struct {
	NonStream                    bool
	SessionWindowSize            int32
	MTU                          int32
	MinConnectionWindowSize      int32
	MaxAckSeqListSize            int32
	FlushInterval                int32
	Linger                       int32
	InitialRetransmissionTimeout int32
	MaxRetransmissionTimeout     int32
	SendAckInterval              int32
	CheckTimeoutInterval         int32
	CheckBytesReadInterval       int32
	SendBytesReadThreshold       int32
}

// defaultConfig is the session configuration that MergeConfig fills unset fields from.
var defaultConfig = Config{
	NonStream:                    false,
	SessionWindowSize:            4 << 20,
	MTU:                          1024,
	MinConnectionWindowSize:      1,
	MaxAckSeqListSize:            32,
	FlushInterval:                10,
	Linger:                       1000,
	InitialRetransmissionTimeout: 5000,
	MaxRetransmissionTimeout:     10000,
	SendAckInterval:              50,
	CheckTimeoutInterval:         50,
	CheckBytesReadInterval:       100,
	SendBytesReadThreshold:       200,
}

// MergeConfig returns a copy of conf whose unset (zero) fields take the default values.
func MergeConfig(conf *Config) (*Config, error) {
	merged := defaultConfig
	if conf != nil {
		merged.NonStream = conf.NonStream
		for _, f := range []struct{ dst, src *int32 }{
			{&merged.SessionWindowSize, &conf.SessionWindowSize},
			{&merged.MTU, &conf.MTU},
			{&merged.MinConnectionWindowSize, &conf.MinConnectionWindowSize},
			{&merged.MaxAckSeqListSize, &conf.MaxAckSeqListSize},
			{&merged.FlushInterval, &conf.FlushInterval},
			{&merged.Linger, &conf.Linger},
			{&merged.InitialRetransmissionTimeout, &conf.InitialRetransmissionTimeout},
			{&merged.MaxRetransmissionTimeout, &conf.MaxRetransmissionTimeout},
			{&merged.SendAckInterval, &conf.SendAckInterval},
			{&merged.CheckTimeoutInterval, &conf.CheckTimeoutInterval},
			{&merged.CheckBytesReadInterval, &conf.CheckBytesReadInterval},
			{&merged.SendBytesReadThreshold, &conf.SendBytesReadThreshold},
		} {
			if *f.src != 0 {
				*f.dst = *f.src
			}
		}
	}
	return &merged, nil
}
