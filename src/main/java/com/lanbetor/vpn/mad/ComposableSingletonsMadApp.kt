package com.lanbetor.vpn.mad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared, capture-free composable lambdas used by the MadApp screens.
object `ComposableSingletons$MadAppKt` {
    /**
     * Each madAppLambda function runs only once, when this object is first used, so every caller
     * gets back the same lambda instance.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = madAppLambda1()

    internal val lambda_2: @Composable () -> Unit = madAppLambda2()

    /**
     * t is called each time this lambda is composed, not when the object is created.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Text(t("login.resend"))
    }

    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Text(t("login.change"))
    }

    internal val lambda_5: @Composable RowScope.() -> Unit = madAppLambda5()

    internal val lambda_6: @Composable RowScope.() -> Unit = madAppLambda6()

    internal val lambda_7: @Composable RowScope.() -> Unit = madAppLambda7()

    internal val lambda_8: @Composable RowScope.() -> Unit = madAppLambda8()

    internal val lambda_9: @Composable RowScope.() -> Unit = madAppLambda9()

    internal val lambda_10: @Composable RowScope.() -> Unit = madAppLambda10()

    internal val lambda_11: @Composable RowScope.() -> Unit = madAppLambda11()

    internal val lambda_12: @Composable () -> Unit = madAppLambda12()

    internal val lambda_13: @Composable () -> Unit = madAppLambda13()

    internal val lambda_14: @Composable () -> Unit = madAppLambda14()
}
