package app.drawer

/** A row of the drawer menu, as its view holders name it. */
typealias MenuItem = DrawerItem
