"""Weather forecast in the terminal."""
__version__ = "0.3.1"
