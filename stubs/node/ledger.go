package main

type ledger struct{}

func newLedger() *ledger                            { return &ledger{} }
func (l *ledger) credit(address, amount string) error { return nil }
