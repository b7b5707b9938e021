/*
 * Empty abstract base for ViewModelProvider.Factory implementations.
 */
package viewmodel

import androidx.lifecycle.ViewModelProvider

abstract class BaseViewModelFactory : ViewModelProvider.Factory {
}
