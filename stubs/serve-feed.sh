#!/bin/sh
# Stand-in for the channel feed server: serves the documents in stubs/feed (channels_v<n>.json)
# over HTTP on 127.0.0.1. Start the app against it with -Dchannels.url=http://127.0.0.1:<port>.
# Usage: sh stubs/serve-feed.sh [port]    (default 8000)
exec python3 -m http.server "${1:-8000}" --bind 127.0.0.1 --directory "$(dirname "$0")/feed"
