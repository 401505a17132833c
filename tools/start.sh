#!/bin/bash
# The app's start: starts the stand-ins (the XMPP server here; the back-end stand-in runs inside the test JVM), launches the
# launcher StartActivity under Robolectric as a device would, follows the activities the app opens and prints the screen it
# reaches (activity and visible texts). Stops the XMPP server after.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/ejabberd/start.sh
trap 'bash stubs/ejabberd/stop.sh' EXIT
mvn -B -q test -Dtest=AppStartTest -Dsurefire.failIfNoSpecifiedTests=false
