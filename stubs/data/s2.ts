Placeholder stream 2
