#!/bin/bash
# Starts the app as its host would: Robolectric creates AssistantApp from the manifest, then starts one component.
# usage: ./start.sh [--data DIR] [--click TEXT]... [component [action] [data] [key=value | key:int=N | key:long=N | key:bool=B]...] [+ component ...]...
#   +: starts the next component in the same run (it sees what the one before stored)
#   no component: the launcher activity (ui.activity.FakeLauncherActivity)
#   component: an Activity, Service or BroadcastReceiver class (".x.Y" = com.meizu.assistant.x.Y),
#              "broadcast" (an implicit broadcast of the action), or a content:// URI to query
#   --data DIR: starts the stand-in server with the answers in DIR/<host>/<path>
#   --click TEXT: once the activity has started, presses the view showing TEXT in the top dialog, else in the activity
# It prints the view tree (activities, and each dialog showing), the rows (queries) and the app's log; an activity's screen goes to target/screen.png.
set -e
cd "$(dirname "$0")"
mkdir -p target
args=target/start-args.txt
: > "$args"
for a in "$@"; do printf '%s\n' "$a" >> "$args"; done
mvn -q -B test-compile
if [ ! -f target/classes/com/meizu/assistant/AssistantApp.class ]; then
  echo "The app's start (com.meizu.assistant.AssistantApp) is not in the build yet." >&2
  exit 1
fi
mvn -q -B surefire:test -Dtest=Start -Dstart.args="$PWD/$args" -DtrimStackTrace=false
