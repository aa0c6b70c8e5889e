/*
 * Supplies a bearer token from the credentials store each time authState is asked for a request.
 * If the token cannot be fetched, the fallback state passed in is returned instead. The returned
 * state holds that one token. When the server answers with challenges, the token is dropped from
 * the store and the request ends with UnauthorizedException, so a later authState call fetches a
 * new token.
 */
package com.meltarix.davsync.davclient.http.auth;

import org.dmfs.httpessentials.HttpMethod;
import org.dmfs.httpessentials.exceptions.UnauthorizedException;
import org.dmfs.httpessentials.executors.authorizing.AuthInfo;
import org.dmfs.httpessentials.executors.authorizing.AuthState;
import org.dmfs.httpessentials.executors.authorizing.AuthStrategy;
import org.dmfs.httpessentials.executors.authorizing.Authorization;
import org.dmfs.httpessentials.executors.authorizing.Challenge;
import org.dmfs.httpessentials.types.StringToken;
import org.dmfs.httpessentials.types.Token;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.elementary.Present;
import org.dmfs.jems.pair.Pair;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;


/**
 * Authorizes every request with the account's OAuth2 bearer token. A refused token is invalidated and the request fails.
 */
public final class OAuth2AuthStrategy implements AuthStrategy
{
    private final OAuth2CredentialsStore credentialsStore;


    public OAuth2AuthStrategy(OAuth2CredentialsStore credentialsStore)
    {
        this.credentialsStore = credentialsStore;
    }


    @Override
    public AuthState authState(HttpMethod method, URI uri, AuthState fallback)
    {
        String token;
        try
        {
            // accessToken blocks until the account manager answers, so this call must not run on
            // the main thread.
            token = credentialsStore.accessToken();
        }
        catch (IOException e)
        {
            // A missing token, a cancelled request or an authenticator failure all arrive here as
            // IOException and hand control to the fallback.
            return fallback;
        }
        return new AuthState()
        {
            @Override
            public AuthState withChallenges(Iterable<Challenge> challenges) throws UnauthorizedException
            {
                // The token captured when this state was built is the one invalidated, even if the
                // store has issued another token since.
                credentialsStore.invalidate(token);
                throw new UnauthorizedException("Bearer token refused for " + uri);
            }


            @Override
            public Optional<Authorization> authorization()
            {
                // Present means this state always has an authorization to offer: the Bearer
                // scheme, the captured token, and no parameters.
                return new Present<>(new Authorization()
                {
                    @Override
                    public Token scheme()
                    {
                        return new StringToken("Bearer");
                    }


                    @Override
                    public Optional<CharSequence> token()
                    {
                        return new Present<>(token);
                    }


                    @Override
                    public Iterable<Pair<Token, CharSequence>> parameters()
                    {
                        return Collections.emptyList();
                    }
                });
            }


            @Override
            public AuthStrategy prematureAuthStrategy(Optional<AuthInfo> authInfo)
            {
                // Any later authState call on this strategy fetches the token from the store
                // again.
                return OAuth2AuthStrategy.this;
            }
        };
    }
}
