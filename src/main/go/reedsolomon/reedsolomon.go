package reedsolomon

const Placeholder = 1
