"""Handlers of the backend stand-in, one module per area; each registers with server.action."""
