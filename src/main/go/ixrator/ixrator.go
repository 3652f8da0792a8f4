// Package ixrator holds the containers that carry lists and maps across the Java binding, and
// the route helper for mobile VPN setups.
package ixrator

import (
	"encoding/json"
	"errors"
	"math/rand"
	"strings"
)

var errKeyNotInMap = errors.New("key not in map")

// StringArray is a list of strings.
type StringArray struct {
	elems []string
}

// NewStringArray makes a StringArray of the given strings.
func NewStringArray(elems ...string) *StringArray {
	return &StringArray{elems: elems}
}

// NewStringArrayFromString makes a StringArray from a JSON array of strings. A string that is
// no JSON array gives an array holding that string alone, and an empty string an empty array.
func NewStringArrayFromString(jsonBytes string) *StringArray {
	var elems []string
	if err := json.Unmarshal([]byte(jsonBytes), &elems); err != nil && jsonBytes != "" {
		elems = []string{jsonBytes}
	}
	return &StringArray{elems: elems}
}

// Elems returns the strings of the array; a nil array has none.
func (sa *StringArray) Elems() []string {
	if sa == nil {
		return nil
	}
	return sa.elems
}

// Len returns the number of strings.
func (sa *StringArray) Len() int {
	return len(sa.Elems())
}

// Append adds a string at the end.
func (sa *StringArray) Append(e string) {
	sa.elems = append(sa.elems, e)
}

// Get returns the string at index.
func (sa *StringArray) Get(index int) string {
	return sa.elems[index]
}

// Join joins the strings with separator.
func (sa *StringArray) Join(separator string) string {
	return strings.Join(sa.Elems(), separator)
}

// GetJson returns the strings as a JSON array.
func (sa *StringArray) GetJson() string {
	elems := sa.Elems()
	if elems == nil {
		elems = []string{}
	}
	b, _ := json.Marshal(elems)
	return string(b)
}

// RandomElem returns one of the strings at random, or "" when there are none.
func (sa *StringArray) RandomElem() string {
	if sa.Len() == 0 {
		return ""
	}
	return sa.elems[rand.Intn(len(sa.elems))]
}

// StringMap is a map from string to string.
type StringMap struct {
	m map[string]string
}

// StringMapFunc is called for each entry of a StringMap; returning false stops the iteration.
type StringMapFunc interface {
	OnVisit(key, value string) bool
}

// NewStringMap wraps a Go map.
func NewStringMap(m map[string]string) *StringMap {
	return &StringMap{m: m}
}

// NewStringMapWithSize makes an empty StringMap with room for size entries.
func NewStringMapWithSize(size int) *StringMap {
	return &StringMap{m: make(map[string]string, size)}
}

// Map returns the Go map.
func (sm *StringMap) Map() map[string]string {
	return sm.m
}

// Get returns the value of key, or an error when the map holds no such key.
func (sm *StringMap) Get(key string) (string, error) {
	v, ok := sm.m[key]
	if !ok {
		return "", errKeyNotInMap
	}
	return v, nil
}

// Set sets the value of key.
func (sm *StringMap) Set(key string, value string) {
	sm.m[key] = value
}

// Delete removes key.
func (sm *StringMap) Delete(key string) {
	delete(sm.m, key)
}

// Len returns the number of entries.
func (sm *StringMap) Len() int {
	return len(sm.m)
}

// Range calls fn for each entry until it returns false.
func (sm *StringMap) Range(fn StringMapFunc) {
	for k, v := range sm.m {
		if !fn.OnVisit(k, v) {
			return
		}
	}
}

// Resolver resolves a name such as a domain to an address.
type Resolver interface {
	Resolve(domain string) (string, error)
}

// ResolverArray is a list of resolvers.
type ResolverArray struct {
	elems []Resolver
}

// NewResolverArray makes a ResolverArray of the given resolvers.
func NewResolverArray(elems ...Resolver) *ResolverArray {
	return &ResolverArray{elems: elems}
}

// NewResolverArrayFromResolver makes a ResolverArray that holds resolver.
func NewResolverArrayFromResolver(resolver Resolver) *ResolverArray {
	return &ResolverArray{elems: []Resolver{resolver}}
}

// Elems returns the resolvers; a nil array has none.
func (ra *ResolverArray) Elems() []Resolver {
	if ra == nil {
		return nil
	}
	return ra.elems
}

// Len returns the number of resolvers.
func (ra *ResolverArray) Len() int {
	return len(ra.Elems())
}

// Append adds a resolver at the end.
func (ra *ResolverArray) Append(e Resolver) {
	ra.elems = append(ra.elems, e)
}

// Get returns the resolver at index.
func (ra *ResolverArray) Get(index int) Resolver {
	return ra.elems[index]
}

// RandomElem returns one of the resolvers at random, or nil when there are none.
func (ra *ResolverArray) RandomElem() Resolver {
	if ra.Len() == 0 {
		return nil
	}
	return ra.elems[rand.Intn(len(ra.elems))]
}
