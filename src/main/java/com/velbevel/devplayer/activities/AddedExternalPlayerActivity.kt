/*
 * An activity with no code of its own beyond handing itself to its injector component.
 */
package com.velbevel.devplayer.activities

import app.inject.AddedExternalPlayerInjector
import app.inject.SelfInjectingActivity

class AddedExternalPlayerActivity : SelfInjectingActivity() {

    override fun injectInto(component: Any) = (component as AddedExternalPlayerInjector).inject(this)
}
