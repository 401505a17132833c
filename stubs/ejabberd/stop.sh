#!/bin/bash
# Stops the XMPP chat server stand-in that start.sh started.
DIR=${EJABBERD_DIR:-/tmp/ejabberd-livedramb}
[ -f "$DIR/ejabberd.yml" ] || exit 0
/usr/sbin/ejabberdctl --config "$DIR/ejabberd.yml" --ctl-config "$DIR/ejabberdctl.cfg" --spool "$DIR/spool" \
  --logs "$DIR/logs" --node livedramb@localhost stop >/dev/null 2>&1 || true
