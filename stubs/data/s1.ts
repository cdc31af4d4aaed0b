Placeholder stream 1
