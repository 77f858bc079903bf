#!/usr/bin/env bash
# Starts a local offline-mode Spigot 1.8.8 server in server/ with the built ParkourPro.jar.
# Run `mvn -B verify` first: it builds the plug-in and copies the server jar into target/.
# Starting it agrees to Mojang's EULA for this local server (-Dcom.mojang.eula.agree=true).
# PORT sets the port (default 25565); the console reads standard input.
set -e
cd "$(dirname "$0")"
mkdir -p server/plugins
cp target/ParkourPro.jar server/plugins/
cd server
[ -f server.properties ] || printf 'online-mode=false\nlevel-type=FLAT\nspawn-protection=0\n' > server.properties
exec java -Dcom.mojang.eula.agree=true -cp ../target/spigot-1.8.8.jar org.bukkit.craftbukkit.Main \
    --nojline --online-mode false --port "${PORT:-25565}"
