#!/usr/bin/env bash
# The chat SDK's XMPP server for the tests and local runs: Debian's ejabberd on 127.0.0.1:5222, domain
# "localhost", TLS required with a self-signed certificate, message archive (MAM), carbons and ping.
# Usage (as root): tools/xmpp-server.sh start|stop. "start" installs ejabberd when missing and begins with
# an empty archive. State lives in $KAPCHAT_XMPP_DIR (default /tmp/kapchat-xmpp); the tests trust
# $KAPCHAT_XMPP_DIR/truststore.p12 (password "changeit").
# Accounts (name / password): kapuser / kapuser-pass (the app's user), kapguest / kapguest-pass (a guest),
# support / support-pass (the support side).
set -euo pipefail
dir=${KAPCHAT_XMPP_DIR:-/tmp/kapchat-xmpp}
ctl() { ejabberdctl --config-dir "$dir" --spool "$dir/db" --logs "$dir/logs" "$@"; }

if [ "${1:-start}" = stop ]; then
  [ -f "$dir/ejabberd.yml" ] && ctl stop >/dev/null 2>&1 || true
  exit 0
fi
[ "${1:-start}" = start ] || { echo "usage: $0 start|stop" >&2; exit 2; }

if ! command -v ejabberdctl >/dev/null 2>&1 || ! command -v openssl >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends ejabberd openssl
fi
# The package's own instance (if its install started one) would hold port 5222.
ejabberdctl status >/dev/null 2>&1 && ejabberdctl stop >/dev/null 2>&1 || true
[ -f "$dir/ejabberd.yml" ] && { ctl stop >/dev/null 2>&1; ctl stopped >/dev/null 2>&1; } || true

rm -rf "$dir" && mkdir -p "$dir/db" "$dir/logs"
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
  -addext "subjectAltName=DNS:localhost,IP:127.0.0.1" -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
cat "$dir/key.pem" "$dir/cert.pem" > "$dir/server.pem"
keytool -importcert -noprompt -alias kapchat-xmpp -file "$dir/cert.pem" -keystore "$dir/truststore.p12" \
  -storetype PKCS12 -storepass changeit >/dev/null
cp /etc/ejabberd/inetrc "$dir/inetrc" 2>/dev/null || true
cat > "$dir/ejabberdctl.cfg" <<CFG
ERLANG_NODE=kapchat@localhost
EJABBERD_PID_PATH=$dir/ejabberd.pid
INET_DIST_INTERFACE=127.0.0.1
CFG
cat > "$dir/ejabberd.yml" <<YML
hosts:
  - localhost
loglevel: warning
certfiles:
  - "$dir/server.pem"
listen:
  -
    port: 5222
    ip: "127.0.0.1"
    module: ejabberd_c2s
    starttls_required: true
    max_stanza_size: 262144
acl:
  loopback:
    ip: 127.0.0.0/8
access_rules:
  c2s:
    allow: all
api_permissions:
  "console commands":
    from:
      - ejabberd_ctl
    who: all
    what: "*"
auth_method: internal
modules:
  mod_caps: {}
  mod_carboncopy: {}
  mod_disco: {}
  mod_mam:
    default: always
  mod_offline: {}
  mod_ping: {}
  mod_roster: {}
YML
chown -R ejabberd: "$dir"
ctl start
ctl started
for account in kapuser kapguest support; do
  ctl register "$account" localhost "$account-pass" >/dev/null
done
echo "XMPP server up on 127.0.0.1:5222 (domain localhost), state in $dir"
