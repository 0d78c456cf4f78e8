/*
 * Uploads LocalDatabase.gameDataStr through UpdateGameDataControl with the helper client's cookie
 * service, then logs the result beside the data read before the call.
 */
package app.gc

import android.util.Log
import app.fennetia.sdk.control.UpdateGameDataControl
import com.galrafen.klondike.app.db.LocalDatabase
import kotlinx.coroutines.CoroutineScope

/**
 * 将本地游戏数据上传到服务器
 */
class UpdateGameDataCoroutine(
    val helper: GcHelper
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val originalData = LocalDatabase.gameDataStr
        val result = helper.gcClient?.let { client ->
            val cookieService = client.cookieService
            UpdateGameDataControl.start(cookieService, LocalDatabase.gameDataStr)
        }
        // The result is null when gcClient is null, because no upload happens then.
        Log.d("GcHelper", "$result. $originalData")
    }
}
