/*
 * Holds ready-made Compose slot lambdas (labels, titles, placeholders and icon-plus-text rows) as
 * top-level values, so screens can pass them into component slots instead of writing them inline.
 * Each value is built once, when the file's top-level values are first initialised, so every
 * caller gets the same instance and no new lambda is made on recomposition. Values typed
 * RowScope.() -> Unit fit slots that give a row receiver, such as Material 3 button content, and
 * their children sit side by side. The rest take no receiver and suit label, placeholder, title or
 * icon slots. None holds state of its own, so they can be used in any order and in any number of
 * places.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Forward30
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Replay30
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Draws nothing; it fills a required slot parameter with empty content. It is a separate instance
 * from `noContent` and `blankContent`, which have the same empty body.
 */
internal val emptySlotContent: @Composable () -> Unit = {}

/**
 * Same content as `adultChannelPinCancelLabel`, but the two are separate instances. Editing one leaves the
 * other unchanged.
 */
internal val adultGroupPinCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "CANCELAR")
    }

/**
 * Same content as `adultChannelPinTitle`. Keep both in step if the restricted-area title should stay
 * the same everywhere.
 */
internal val restrictedAreaTitle: @Composable () -> Unit = {
        Text(text = "🔒 ÁREA RESTRITA", color = NetsatOrange, fontWeight = FontWeight.Bold)
    }

/**
 * Same text as `adultChannelPinLabel`, held as a separate instance.
 */
internal val adultGroupPinLabel: @Composable () -> Unit = {
            Text("PIN parental")
        }

internal val noContent: @Composable () -> Unit = {}

/**
 * Sets no color, so the text takes the content color that the enclosing button provides through
 * LocalContentColor.
 */
internal val adultChannelPinCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "CANCELAR")
    }

internal val adultChannelPinTitle: @Composable () -> Unit = {
        Text(text = "🔒 ÁREA RESTRITA", color = NetsatOrange, fontWeight = FontWeight.Bold)
    }

internal val adultChannelPinLabel: @Composable () -> Unit = {
            Text("PIN parental")
        }

/**
 * Fixed black text ignores the button's content color and stays black whatever container color the
 * caller sets.
 */
internal val pinConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(text = "CONTINUAR", color = Color.Black, fontWeight = FontWeight.Bold)
    }

/**
 * The explicit 20.sp size and bold weight override the surrounding text style for this title only.
 */
internal val serverUnavailableTitle: @Composable () -> Unit = {
        Text(text = "SERVIDOR TEMPORARIAMENTE INDISPONÍVEL", color = NetsatOrange, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }

internal val chooseAccountLabel: @Composable RowScope.() -> Unit = {
        Text(text = "ESCOLHER CONTA")
    }

internal val activationTitle: @Composable () -> Unit = {
        Text(text = "ATIVAÇÃO ONBEST", color = NetsatOrange, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }

/**
 * Icon, then an 8.dp spacer, then text, laid out in that order by the row. The icon has a null
 * contentDescription, so accessibility services read only the text label.
 */
internal val loginWithUserButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Person, contentDescription = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text("ENTRAR COM USER E PASS")
    }

/**
 * Built like `loginWithUserButtonContent`: same 8.dp gap and decorative icon, but with a different
 * icon and label.
 */
internal val activateWithCodeButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Key, contentDescription = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text("ATIVAR COM CÓDIGO")
    }

internal val activationPasswordLabel: @Composable () -> Unit = {
            Text("Contrassenha de ativação")
        }

/**
 * The placeholder has eight characters, matching the 8-digit activation code named in
 * `activationCodeLabel`.
 */
internal val activationCodePlaceholder: @Composable () -> Unit = {
            Text("XXXXXXXX")
        }

internal val usernameLabel: @Composable () -> Unit = {
            Text("USER")
        }

internal val usernamePlaceholder: @Composable () -> Unit = {
            Text("Inserir user")
        }

internal val passwordLabel: @Composable () -> Unit = {
            Text("PASSWORD")
        }

internal val passwordPlaceholder: @Composable () -> Unit = {
            Text("Inserir password")
        }

/**
 * Sets no color, so it takes its color from the slot it is placed in.
 */
internal val keepRunningLabel: @Composable RowScope.() -> Unit = {
            Text("NÃO DESLIGAR")
        }

/**
 * TextAlign.Center centres each line within the Text's own width. It shows only when the text
 * wraps or the caller gives the Text more width than it needs.
 */
internal val sleepTimerWarningTitle: @Composable () -> Unit = {
            Text(text = "ESTE APLICATIVO VAI DESLIGAR DENTRO DE:", color = NetsatOrange, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        }

internal val acknowledgeLabel: @Composable RowScope.() -> Unit = {
            Text("TOMEI CONHECIMENTO")
        }

/**
 * Uses a 7.dp gap, unlike the 8.dp gap in `loginWithUserButtonContent`. Spacing is set per lambda, not
 * shared.
 */
internal val addNewAccountButtonContent: @Composable RowScope.() -> Unit = {
            Icon(Icons.Default.PersonAdd, contentDescription = null, tint = NetsatOrange)
            Spacer(Modifier.width(7.dp))
            Text("ADICIONAR NOVA CONTA", color = NetsatOrange, fontWeight = FontWeight.Bold)
        }

/**
 * Differs from `addNewAccountButtonContent` in tint, label and text color. Black is used here for a filled
 * button background.
 */
internal val addM3uAccountButtonContent: @Composable RowScope.() -> Unit = {
            Icon(Icons.Default.PersonAdd, contentDescription = null, tint = Color.Black)
            Spacer(Modifier.width(7.dp))
            Text("ADICIONAR CONTA", color = Color.Black, fontWeight = FontWeight.Bold)
        }

/**
 * The hex color is a literal, not a theme value, so it does not follow theme changes.
 */
internal val m3uPinPromptLabel: @Composable () -> Unit = {
                    Text("Palavra-passe", color = Color(0xFF8F969E))
                }

/**
 * Unlike `adultChannelPinCancelLabel`, this copy fixes its color and weight, so it does not
 * inherit the button's content color.
 */
internal val cancelLabel: @Composable RowScope.() -> Unit = {
                    Text("CANCELAR", color = NetsatOrange, fontWeight = FontWeight.Bold)
                }

internal val exitAppTitle: @Composable () -> Unit = {
            Text("SAIR DA ONBEST TV?", color = NetsatOrange, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }

internal val exitAppText: @Composable () -> Unit = {
            Text("Deseja fechar completamente a aplicação?", color = Color.White, fontSize = 17.sp)
        }

/**
 * The icon is the only content, so its contentDescription is what screen readers announce for the
 * control.
 */
internal val seekBackIcon: @Composable RowScope.() -> Unit = {
                    Icon(
                        imageVector = Icons.Default.Replay30,
                        contentDescription = "Recuar 30 segundos"
                    )
                }

/**
 * Mirrors `seekBackIcon` with the forward icon, and likewise carries its own spoken description.
 */
internal val seekForwardIcon: @Composable RowScope.() -> Unit = {
                    Icon(
                        imageVector = Icons.Default.Forward30,
                        contentDescription = "Avançar 30 segundos"
                    )
                }

/**
 * Another empty slot filler, with the same body as `emptySlotContent` and `noContent` but a
 * separate instance.
 */
internal val blankContent: @Composable () -> Unit = {}

internal val imageFormatTitle: @Composable () -> Unit = { Text("FORMATO DA IMAGEM", color = NetsatOrange, fontWeight = FontWeight.Bold) }

/**
 * Has no RowScope receiver, so it fits plain content slots and not row-scoped ones. The tint fixes
 * the icon color instead of taking the slot's content color.
 */
internal val refreshEpgIcon: @Composable () -> Unit = {
                Icon(
                    imageVector = Icons.Default.Refresh,
                    contentDescription = "Atualizar EPG",
                    tint = NetsatOrange,
                )
            }

/**
 * The AutoMirrored ArrowBack flips its direction in right-to-left layouts. It takes the default
 * icon size because no size modifier is set.
 */
internal val screenHeaderBackIcon: @Composable () -> Unit = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar", tint = Color(0xFFB9BDC5))
        }

/**
 * Same as `screenHeaderBackIcon`, but with Modifier.size(28.dp) to force a larger icon.
 */
internal val largeBackIcon: @Composable () -> Unit = {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar",
                    tint = Color(0xFFB9BDC5), modifier = Modifier.size(28.dp))
            }

/**
 * Same content as `playerRetryLabel`; the two are separate instances, so editing one leaves the
 * other unchanged.
 */
internal val serverRetryLabel: @Composable RowScope.() -> Unit = {
                    Text("TENTAR NOVAMENTE")
                }

/**
 * White tint instead of the light gray literal used by the other back icons, so it stays readable
 * on darker backgrounds.
 */
internal val catchupBackIcon: @Composable () -> Unit = {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar", tint = Color.White)
            }

/**
 * Black is fixed in the same way as in `pinConfirmLabel`, so the label ignores the button's
 * content color.
 */
internal val backToMoviesLabel: @Composable RowScope.() -> Unit = {
                    Text(text = "VOLTAR A FILMES", color = Color.Black, fontWeight = FontWeight.Bold)
                }

internal val movieEndedTitle: @Composable () -> Unit = {
                    Text(text = "FILME TERMINADO", color = NetsatOrange, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }

internal val playerRetryLabel: @Composable RowScope.() -> Unit = {
                                Text("TENTAR NOVAMENTE")
                            }

/**
 * Differs from `seriesBackButtonContent` only in spacer width (4.dp vs 5.dp) and the explicit 14.sp
 * font size.
 */
internal val compactSeriesBackButtonContent: @Composable RowScope.() -> Unit = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White)
            Spacer(Modifier.width(4.dp))
            Text("SÉRIES", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }

/**
 * No fontSize is given, so the text size comes from the surrounding text style, while the compact
 * variant pins it at 14.sp.
 */
internal val seriesBackButtonContent: @Composable RowScope.() -> Unit = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White)
            Spacer(Modifier.width(5.dp))
            Text("SÉRIES", color = Color.White, fontWeight = FontWeight.Bold)
        }

internal val yesLabel: @Composable RowScope.() -> Unit = {
            Text("SIM", fontWeight = FontWeight.Bold)
        }

/**
 * Same icon, tint and 28.dp size as `largeBackIcon`; only the argument order differs, and the two
 * are separate instances.
 */
internal val largeBackArrowIcon: @Composable () -> Unit = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar", modifier = Modifier.size(28.dp), tint = Color(0xFFB9BDC5))
        }

internal val goToLiveTvLabel: @Composable RowScope.() -> Unit = {
                Text("IR PARA TV AO VIVO", color = NetsatOrange)
            }

/**
 * A single star character sized at 22.sp, colored with NetsatOrange instead of the button's
 * content color.
 */
internal val favoriteStarLabel: @Composable RowScope.() -> Unit = {
                Text("★", color = NetsatOrange, fontSize = 22.sp)
            }

/**
 * Same text as `showPasswordLabel`, held as a separate instance so either can change without
 * affecting the other.
 */
internal val watchChannelLabel: @Composable RowScope.() -> Unit = {
            Text("VER")
        }

internal val channelSearchPlaceholder: @Composable () -> Unit = {
            Text("Nome, categoria ou número do canal")
        }

internal val deleteAccountTitle: @Composable () -> Unit = {
                Text("Eliminar conta?", color = NetsatOrange, fontWeight = FontWeight.Bold)
            }

/**
 * The 30.dp size is 2.dp larger than the 28.dp back icons, and it uses Color.LightGray instead of
 * the hex gray literal.
 */
internal val lightGrayBackIcon: @Composable () -> Unit = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar", modifier = Modifier.size(30.dp), tint = Color.LightGray)
        }

/**
 * States 8 digits, which matches the eight-character placeholder in `activationCodePlaceholder`.
 */
internal val activationCodeLabel: @Composable () -> Unit = {
            Text("Código de ativação — 8 dígitos")
        }

internal val m3uNameLabel: @Composable () -> Unit = {
            Text("Nome")
        }

internal val m3uUrlLabel: @Composable () -> Unit = {
            Text("URL M3U")
        }

internal val epgUrlLabel: @Composable () -> Unit = {
            Text("URL XMLTV / EPG")
        }

/**
 * The label only states the 4-digit, optional rule; these lambdas hold no input or validation.
 */
internal val securityPinLabel: @Composable () -> Unit = {
            Text("PIN de segurança (4 dígitos, opcional)")
        }

internal val showPasswordLabel: @Composable RowScope.() -> Unit = {
            Text("VER")
        }

/**
 * Same text as `pinConfirmLabel`, but with no fixed color or weight, so it follows the button's
 * content color and text style.
 */
internal val activationConfirmLabel: @Composable RowScope.() -> Unit = {
            Text("CONTINUAR")
        }
