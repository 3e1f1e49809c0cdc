// Stand-in for the Moloco ads SDK (not served here): what its initialization is given.
package com.moloco.sdk.publisher.init

import android.content.Context
import com.moloco.sdk.publisher.MediationInfo

class MolocoInitParams(val appContext: Context, val appKey: String, mediationInfo: MediationInfo?)
