package sheettheme

import app.bottomsheet.BottomSheet
import superapp.bridge.ServiceLocator

/** Gives the sheet the theme the kit's screens use now. */
fun applyTheme(builder: BottomSheet.Builder): BottomSheet.Builder =
    builder.setThemeRes(ServiceLocator.getThemeProvider().getThemeRes(ServiceLocator.getAppTheme()))
