#!/usr/bin/env bash
# Starts the site stand-in (stubs/sites: one JDK web server for every site the app reads): compiles
# it, makes a fresh key and trust store with a name for every host, writes the hosts file that
# points those hosts at 127.0.0.1, starts the server in the background (https :443, http :80),
# writes its pid and waits until it answers. Everything goes to target/stand-in/, where the pom's
# sites.jvm property finds it. Stop it with stubs/stop-sites.sh.
set -euo pipefail
cd "$(dirname "$0")/.."
dir=target/stand-in
pw=standin
hosts="ncode.syosetu.com novel18.syosetu.com yomou.syosetu.com noc.syosetu.com mnlt.syosetu.com
  mid.syosetu.com syosetu.com api.syosetu.com mypage.syosetu.com xmypage.syosetu.com syosetu.org
  www.pixiv.net accounts.pixiv.net kakuyomu.jp www.mai-net.net www.alphapolis.co.jp
  www.akatsuki-novels.com service.example www.aozora.gr.jp updates.example app-site.example"

bash stubs/stop-sites.sh
rm -rf "$dir"
mkdir -p "$dir/classes"
javac -encoding UTF-8 -d "$dir/classes" stubs/sites/*.java

san=$(printf 'dns:%s,' $hosts)dns:localhost,ip:127.0.0.1
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" \
  -ext "SAN=$san" -keystore "$dir/server.p12" -storetype PKCS12 -storepass $pw -keypass $pw 2>/dev/null
keytool -exportcert -alias standin -keystore "$dir/server.p12" -storepass $pw -rfc -file "$dir/standin.crt" 2>/dev/null
keytool -importcert -noprompt -alias standin -file "$dir/standin.crt" -keystore "$dir/truststore.p12" \
  -storetype PKCS12 -storepass $pw 2>/dev/null

{ echo "127.0.0.1 localhost"; printf '127.0.0.1 %s\n' $hosts; } > "$dir/hosts"

nohup java -cp "$dir/classes" SiteServer stubs/sites/catalogue.txt "$dir/server.p12" $pw \
  > "$dir/server.log" 2>&1 < /dev/null &
echo $! > "$dir/pid"

for _ in $(seq 100); do
  kill -0 "$(cat "$dir/pid")" 2>/dev/null || { cat "$dir/server.log" >&2; echo "site stand-in failed to start" >&2; exit 1; }
  curl -sf -o /dev/null --cacert "$dir/standin.crt" --resolve updates.example:443:127.0.0.1 \
    https://updates.example/update_free.json && { echo "site stand-in running (pid $(cat "$dir/pid"))"; exit 0; }
  sleep 0.1
done
echo "site stand-in did not answer in time" >&2
exit 1
