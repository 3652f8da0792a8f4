package ixrator

import (
	"errors"
	"math/bits"
	"net"
	"sort"
)

// ErrInvalidIP is returned for an entry that is no IPv4 address.
var ErrInvalidIP = errors.New("invalid IP address")

// ExcludeRoute returns the routes, in CIDR form, that together cover every IPv4 address but
// the given ones.
func ExcludeRoute(ips *StringArray) (*StringArray, error) {
	excluded := make([]uint32, 0, ips.Len())
	for _, s := range ips.Elems() {
		ip := net.ParseIP(s).To4()
		if ip == nil {
			return nil, ErrInvalidIP
		}
		excluded = append(excluded, uint32(ip[0])<<24|uint32(ip[1])<<16|uint32(ip[2])<<8|uint32(ip[3]))
	}
	sort.Slice(excluded, func(i, j int) bool { return excluded[i] < excluded[j] })
	routes := &StringArray{elems: []string{}}
	start := uint64(0)
	for _, ip := range excluded {
		routes.appendBlocks(start, uint64(ip))
		start = uint64(ip) + 1
	}
	routes.appendBlocks(start, 1<<32)
	return routes, nil
}

// appendBlocks appends the fewest CIDR blocks that cover the addresses from start to end,
// end excluded.
func (sa *StringArray) appendBlocks(start, end uint64) {
	for start < end {
		size := 32
		if start != 0 {
			size = bits.TrailingZeros64(start)
		}
		for uint64(1)<<size > end-start {
			size--
		}
		sa.Append((&net.IPNet{
			IP:   net.IPv4(byte(start>>24), byte(start>>16), byte(start>>8), byte(start)),
			Mask: net.CIDRMask(32-size, 32),
		}).String())
		start += 1 << size
	}
}
