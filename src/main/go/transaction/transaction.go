package transaction

const Placeholder = 1
