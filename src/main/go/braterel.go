package braterel

const Placeholder = 1
