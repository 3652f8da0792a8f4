package evbeto

const Placeholder = 1
