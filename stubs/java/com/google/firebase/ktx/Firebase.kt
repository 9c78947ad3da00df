// Stand-in for the remote-config SDK's entry point.
package com.google.firebase.ktx

object Firebase
