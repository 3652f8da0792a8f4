package nkn

import (
	"fmt"
	"regexp"
	"strconv"
	"strings"
)

var amountRe = regexp.MustCompile(`^(-?\d+)(?:\.(\d{1,8}))?$`)

// Amount is an amount of tokens in units of 1/AmountUnit.
type Amount struct {
	value int64
}

// NewAmount parses decimal text such as "12.5" into an Amount, exactly.
func NewAmount(s string) (*Amount, error) {
	m := amountRe.FindStringSubmatch(s)
	if m == nil {
		return nil, ErrInvalidAmount
	}
	// The whole part followed by the fraction padded to 8 digits is the value in units.
	v, err := strconv.ParseInt(m[1]+m[2]+strings.Repeat("0", 8-len(m[2])), 10, 64)
	if err != nil {
		return nil, ErrInvalidAmount
	}
	return &Amount{value: v}, nil
}

// String returns the amount as decimal text without trailing zeros.
func (a *Amount) String() string {
	sign, u := "", uint64(a.value)
	if a.value < 0 {
		sign, u = "-", -u
	}
	s := fmt.Sprintf("%s%d.%08d", sign, u/AmountUnit, u%AmountUnit)
	return strings.TrimSuffix(strings.TrimRight(s, "0"), ".")
}

// GetData returns the amount in units of 1/AmountUnit.
func (a *Amount) GetData() int64 { return a.value }
