package dnsresolver

const Placeholder = 1
