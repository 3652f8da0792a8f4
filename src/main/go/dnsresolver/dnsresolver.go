// Package dnsresolver resolves names such as "DNS:example.com" to addresses held in the TXT
// records of "_nkn.example.com", in the form "nkn address=<address>".
package dnsresolver

import (
	"context"
	"errors"
	"fmt"
	"net"
	"strings"
	"time"
)

const (
	// DNS_PREFIX is put before a domain to name the records that hold its address.
	DNS_PREFIX = "_nkn."
	// PREFIX marks a value as a domain for this resolver; it is matched ignoring case.
	PREFIX = "DNS:"
	// TXT_PREFIX is the first word of a record that holds an address.
	TXT_PREFIX = "nkn"
)

// The errors of Resolve and ParseTXT.
var (
	ErrInvalidDomain = errors.New("invalid domain")
	ErrInvalidRecord = errors.New("invalid TXT record")
	ErrResolveFailed = errors.New("failed to resolve domain")
)

// Config is the configuration of a Resolver. DialTimeout, in milliseconds, bounds each lookup;
// DnsServer is the host:port of the DNS server to ask, or empty for the system's resolver.
type Config struct {
	Prefix      string
	DialTimeout int
	DnsServer   string
}

// GetDefaultConfig returns the default configuration.
func GetDefaultConfig() *Config {
	return &Config{Prefix: PREFIX, DialTimeout: 5000}
}

// MergeConfig returns a copy of config whose unset (zero) fields take the default values.
func MergeConfig(config *Config) (*Config, error) {
	merged := GetDefaultConfig()
	if config != nil {
		if config.Prefix != "" {
			merged.Prefix = config.Prefix
		}
		if config.DialTimeout != 0 {
			merged.DialTimeout = config.DialTimeout
		}
		merged.DnsServer = config.DnsServer
	}
	return merged, nil
}

// Resolver resolves values that start with its prefix through DNS TXT records.
type Resolver struct {
	config   *Config
	resolver *net.Resolver
}

// NewResolver makes a Resolver of config merged with the defaults.
func NewResolver(config *Config) (*Resolver, error) {
	config, _ = MergeConfig(config)
	r := &Resolver{config: config, resolver: net.DefaultResolver}
	if config.DnsServer != "" {
		r.resolver = &net.Resolver{PreferGo: true, Dial: func(ctx context.Context, network, _ string) (net.Conn, error) {
			var d net.Dialer
			return d.DialContext(ctx, network, config.DnsServer)
		}}
	}
	return r, nil
}

// Resolve returns the address of a value that starts with the resolver's prefix, and "" for
// any other value, which is not this resolver's.
func (r *Resolver) Resolve(v string) (string, error) {
	p := r.config.Prefix
	if len(v) < len(p) || !strings.EqualFold(v[:len(p)], p) {
		return "", nil
	}
	domain := strings.TrimSuffix(v[len(p):], ".")
	if !validDomain(domain) {
		return "", ErrInvalidDomain
	}
	ctx, cancel := context.WithTimeout(context.Background(), time.Duration(r.config.DialTimeout)*time.Millisecond)
	defer cancel()
	// The final "." makes the name absolute, so no search domain is tried.
	records, err := r.resolver.LookupTXT(ctx, DNS_PREFIX+domain+".")
	if err != nil {
		return "", fmt.Errorf("%w: %v", ErrResolveFailed, err)
	}
	for _, record := range records {
		if addr, err := ParseTXT(record); err == nil {
			return addr, nil
		}
	}
	return "", ErrInvalidRecord
}

// ParseTXT returns the address of a record "nkn address=<address>"; other "key=value" words
// may stand beside it.
func ParseTXT(input string) (string, error) {
	fields := strings.Fields(input)
	if len(fields) > 0 && fields[0] == TXT_PREFIX {
		for _, f := range fields[1:] {
			if addr, ok := strings.CutPrefix(f, "address="); ok && addr != "" {
				return addr, nil
			}
		}
	}
	return "", ErrInvalidRecord
}

// validDomain reports whether domain is a DNS name of letters, digits, '-' and '_' within the
// length limits.
func validDomain(domain string) bool {
	if len(domain) > 253-len(DNS_PREFIX) {
		return false
	}
	for _, label := range strings.Split(domain, ".") {
		if label == "" || len(label) > 63 {
			return false
		}
		for _, c := range label {
			if !(c == '-' || c == '_' || '0' <= c && c <= '9' || 'a' <= c && c <= 'z' || 'A' <= c && c <= 'Z') {
				return false
			}
		}
	}
	return true
}
