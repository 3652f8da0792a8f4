package nkn

const Placeholder = 1
