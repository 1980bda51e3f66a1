/*
 * Only holds the ToastMaker passed to it and declares no other state or behaviour.
 */
package app.source

import app.playlist.ToastMaker

class LocalDataSource(val toastMaker: ToastMaker)
