#!/usr/bin/env bash
# The cape server on FOLDER, then the host example. From the root: stubs/run.sh FOLDER name:uuid...
exec 3< <(exec java -cp stubs/target/classes host.CapeServer "$1" 25580)
trap "kill $!" EXIT
read -r line <&3; echo "$line"; cat <&3 &
java -javaagent:stubs/target/janedoes-capes-stubs-1.0.jar -cp "target/janedoes-capes-1.0.jar:$(<target/classpath)" \
    -D{http,https}.proxyHost=127.0.0.1 -D{http,https}.proxyPort=25580 \
    -Djavax.net.ssl.trustStore="$1.jks" -Djavax.net.ssl.trustStorePassword=changeit host.Main "${@:2}"
